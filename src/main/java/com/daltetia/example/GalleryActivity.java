package com.daltetia.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one photo of the local album: the file at the "url" extra, titled with the "name" extra.
 * LocalFileActivity also passes the row's "position".
 */
public class GalleryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		Bundle b = getIntent().getExtras();
		String name = b.getString("name");
		String path = b.getString("url");

		TextView nameView = findViewById(R.id.gallery_name);
		nameView.setText(name);

		ImageView imageView = findViewById(R.id.gallery_image);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		imageView.setImageBitmap(bitmap);
	}
}
