package com.daltetia.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one photo of the local album: the file at the "url" extra, titled with the "name" extra.
 * LocalFileActivity also passes the row's "position".
 */
public class GalleryActivity extends BaseActivity {

	private static final String TAG = "GalleryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		Bundle b = getIntent().getExtras();
		String name = b.getString("name");
		String path = b.getString("url");

		TextView nameView = (TextView) findViewById(R.id.gallery_name);
		nameView.setText(name);

		ImageView imageView = (ImageView) findViewById(R.id.gallery_image);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// A file that is not a picture decodes to null and leaves the view empty.
		if (bitmap == null) {
			Log.e(TAG, "cannot decode " + path);
		}
		imageView.setImageBitmap(bitmap);
	}
}
