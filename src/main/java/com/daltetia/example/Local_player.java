/*
 * Plays one video whose location arrives as the "url" string extra, parsing it into a Uri for a
 * VideoView that starts at once; the static isNetFileAvailable helper stands apart from playback.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Local_player extends Activity {


	VideoView videoView;
	MediaController mediaController;

	private static String videoPath = null;
	private static String videoPathcopy = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.local_player);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		videoPath = b.getString("url");

		Uri videoUri = Uri.parse(videoPath);
		videoView = this.findViewById(R.id.video);

		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		// The controller and the view are linked both ways, so the on-screen controls drive this
		// VideoView.
		mediaController.setMediaPlayer(videoView);
		videoView.setVideoURI(videoUri);
		videoView.requestFocus();
		videoView.start();
	}



	/**
	 * Reports whether a stream can be opened at fileUrl: true once getInputStream returns, and
	 * false on any IOException, including MalformedURLException for a badly formed address.
	 */
	public static boolean isNetFileAvailable(String fileUrl) {
		boolean flag = false;
		InputStream in = null;
		try {
			URL url = new URL(fileUrl);
			URLConnection connection = url.openConnection();
			in = connection.getInputStream();
			if (in != null){
				flag = true;
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		} catch (IOException e) {
			flag = false;
		} finally {
			if (in != null)
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return flag;
	}

}
