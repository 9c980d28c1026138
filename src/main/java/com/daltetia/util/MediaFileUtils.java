package com.daltetia.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes local album files on Android 11 and above, where a file in the shared folders may also
 * have a row in the media store: the file is removed, then the rows found for its path.
 */
public class MediaFileUtils {

	private static final String TAG = "MediaFileUtils";

	public interface OnDeleteResultListener {
		/**
		 * success is true when none of the files is left on the disk.
		 */
		void onResult(boolean success);
	}

	public static void deleteImageForAndroid11(Context context, ArrayList<String> paths, OnDeleteResultListener listener) {
		deleteForAndroid11(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths, listener);
	}

	public static void deleteVideoForAndroid11(Context context, ArrayList<String> paths, OnDeleteResultListener listener) {
		deleteForAndroid11(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, paths, listener);
	}

	/**
	 * Runs on the calling thread and reports before it returns. The rows are looked up by the
	 * file's path and deleted one by one by their own Uri.
	 */
	private static void deleteForAndroid11(Context context, Uri contentUri, ArrayList<String> paths, OnDeleteResultListener listener) {
		ContentResolver resolver = context.getContentResolver();
		boolean success = true;
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				// The result of delete is not used. The exists() test after the media store step
				// decides success.
				file.delete();
			}
			// 路径作为参数传入, 不拼接进选择语句
			Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
					MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
			// query may return null. Then no rows are removed, and only the file deletion counts.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// A path with several rows has each one removed. A path with no row skips this
					// loop.
					resolver.delete(ContentUris.withAppendedId(contentUri, cursor.getLong(0)), null, null);
				}
				cursor.close();
			}
			if (file.exists()) {
				Log.e(TAG, "cannot delete " + path);
				success = false;
			}
		}
		// An empty paths list reports true. A null listener throws here, after every deletion has
		// already run.
		listener.onResult(success);
	}
}
