package com.daltetia.util.share2;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {

	// the FileProvider declared in the manifest (paths in res/xml/file_paths.xml)
	private static final String AUTHORITY = "com.daltetia.example.fileprovider";

	/**
	 * Gives a content:// Uri for a file under external storage, which another app can read once
	 * granted. The type names what is shared; the provider itself tells the type from the file's
	 * name, so it does not enter the Uri.
	 */
	public static Uri getFileUri(Context context, String type, File file) {
		// The file must lie under a path declared for AUTHORITY, or getUriForFile throws
		// IllegalArgumentException.
		return FileProvider.getUriForFile(context, AUTHORITY, file);
	}
}
