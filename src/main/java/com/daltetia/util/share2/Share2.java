package com.daltetia.util.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a file through the system's chooser. Built with {@link Builder}: the content type, the
 * chooser's title, the file's content Uri (see {@link FileUtil#getFileUri}) and the request code
 * the chooser is started with.
 */
public class Share2 {

	private final Activity activity;
	private final String contentType;
	private final String title;
	private final int requestCode;
	private final Uri shareFileUri;

	private Share2(Builder builder) {
		this.activity = builder.activity;
		this.contentType = builder.contentType;
		this.title = builder.title;
		this.requestCode = builder.requestCode;
		this.shareFileUri = builder.shareFileUri;
	}

	/**
	 * Starts the chooser over ACTION_SEND with the file as EXTRA_STREAM; the receiving app is
	 * granted read access to the Uri.
	 */
	public void shareBySystem() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
		shareIntent.setType(contentType);
		// The read grant goes on both the inner intent and the chooser, so the app picked in the
		// chooser can open the Uri.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		Intent chooser = Intent.createChooser(shareIntent, title);
		chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// With requestCode -1, startActivityForResult delivers no result, the same as
		// startActivity.
		activity.startActivityForResult(chooser, requestCode);
	}

	public static class Builder {
		private final Activity activity;
		/**
		 * Any type, used when setContentType is never called.
		 */
		private String contentType = "*/*";
		/**
		 * Null is allowed, and then the chooser has no custom title.
		 */
		private String title;
		// -1 starts the chooser without waiting for a result
		private int requestCode = -1;
		/**
		 * Null unless set, and then the shared intent carries no file.
		 */
		private Uri shareFileUri;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setContentType(String contentType) {
			this.contentType = contentType;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		// a share is always of the one file
		public Builder setIsSingle(boolean isSingle) {
			return this;
		}

		public Builder setOnActivityResult(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public Builder setShareFileUri(Uri shareFileUri) {
			this.shareFileUri = shareFileUri;
			return this;
		}

		public Share2 build() {
			return new Share2(this);
		}
	}
}
