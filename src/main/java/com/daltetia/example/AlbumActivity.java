package com.daltetia.example;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.daltetia.album.AlbumListAdapter;
import com.daltetia.album.ListItem;
import com.daltetia.util.FileItem;
import com.daltetia.util.ParseResult;
import com.daltetia.util.Util;
import com.sz.junfeng.MiotoneModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera's album: lists the files on the camera's memory card, and for each offers play
 * (movies only), download into the local album and delete. Every request to the camera runs on
 * a worker thread; the list and the dialogs are touched on the UI thread only.
 */
public class AlbumActivity extends BaseActivity {

	private static final String TAG = "AlbumActivity";
	private AlbumListAdapter mCustomListAdapter;
	private ListView listView;
	private ProgressDialog loadingDialog;
	/**
	 * There is one worker thread, so camera requests run one at a time in the order asked. A
	 * delete never overlaps a listing or a download.
	 */
	private final ExecutorService service = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// Downloads go into the local album folders, EMR included.
		Util.checkLocalFolder();
		listView = findViewById(R.id.album_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position goes along so that a delete can drop the row it was opened from.
				showOptions((ListItem) listView.getItemAtPosition(position), position);
			}
		});
		initFileList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the running camera request and drops the queued ones.
		service.shutdownNow();
	}

	/**
	 * Asks the camera for its file list (cmd 3015) and shows one row per file. A null reply means
	 * the camera did not answer; an empty list shows "no file".
	 */
	private void initFileList() {
		setLoading(true);
		service.execute(new Runnable() {
			@Override
			public void run() {
				ParseResult result = MiotoneModel.getFileList();
				// Only a null result means no answer. A reply without an item list counts as
				// answered and empty.
				final boolean answered = result != null;
				final ArrayList<ListItem> listItems = new ArrayList<ListItem>();
				if (answered && result.getFileItemList() != null) {
					for (FileItem fileItem : result.getFileItemList()) {
						ListItem listItem = new ListItem();
						listItem.setUrl(getFileUrl(fileItem.getFpath()));
						listItem.setName(fileItem.getName());
						listItem.setFpath(fileItem.getFpath());
						listItem.setTime(fileItem.getTime());
						// A camera path such as A:\CARDV\EMR\x.MP4 is flagged, which sends its
						// download to the EMR folder.
						listItem.setIsEMR(fileItem.getFpath().contains("\\EMR\\") ? "EMR" : "");
						listItems.add(listItem);
					}
				}
				// The dismiss is posted before the result runnable, and both run in order on the
				// UI thread, so the dialog is gone before any toast.
				setLoading(false);
				runOnUiThread(new Runnable() {
					public void run() {
						if (!answered) {
							Toast.makeText(AlbumActivity.this, R.string.Lidconnection_failed, Toast.LENGTH_SHORT).show();
						} else if (listItems.size() == 0) {
							Toast.makeText(AlbumActivity.this, R.string.txt_no_file, Toast.LENGTH_SHORT).show();
						}
						// A new adapter is set on failure too, so the list shows empty rather than
						// stale rows.
						mCustomListAdapter = new AlbumListAdapter(AlbumActivity.this, listItems);
						listView.setAdapter(mCustomListAdapter);
					}
				});
			}
		});
	}

	/**
	 * The camera serves its files over HTTP by their path without the drive, with '/':
	 * A:\CARDV\MOVIE\x.MP4 becomes http://<device>/CARDV/MOVIE/x.MP4.
	 */
	private static String getFileUrl(String fpath) {
		// Everything through the first ':' is dropped. A path without ':' stays whole, since
		// indexOf gives -1 and substring(0) keeps it all.
		return "http://" + Util.getDeciceIP() + fpath.substring(fpath.indexOf(':') + 1).replace('\\', '/');
	}

	/**
	 * The local album folder a download goes into, the one LocalFileActivity lists it from:
	 * photos, EMR movies, other movies.
	 */
	private String getLocalFolder(ListItem item) {
		// The photo test comes before the EMR test, so a JPG from the EMR folder still goes to the
		// photo folder.
		if (Util.isContainExactWord(item.getName(), "JPG")) {
			return Util.getPhotoPath(AlbumActivity.this);
		} else if (item.getIsEMR().equals("EMR")) {
			return Util.local_movie_emr_path;
		}
		return Util.getMoviePath(AlbumActivity.this);
	}

	/**
	 * Movies offer play, download and delete; photos download and delete.
	 */
	private void showOptions(final ListItem item, final int position) {
		// This is the same test as getLocalFolder, so the menu and the download folder agree on
		// what a photo is.
		final boolean isPhoto = Util.isContainExactWord(item.getName(), "JPG");
		CharSequence[] options;
		if (isPhoto) {
			options = new CharSequence[]
					{getResources().getString(R.string.LidDownload), getResources().getString(R.string.LidDelete)};
		} else {
			options = new CharSequence[]
					{getResources().getString(R.string.LidPlay), getResources().getString(R.string.LidDownload), getResources().getString(R.string.LidDelete)};
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(AlbumActivity.this, R.layout.myspinner, options);
		AlertDialog dlg = new AlertDialog.Builder(AlbumActivity.this)
				.setTitle(getResources().getString(R.string.LidOptions))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Photos have no play entry, so their indexes are shifted by one.
						switch (isPhoto ? which + 1 : which) {
							case 0:
								play(item);
								break;
							case 1:
								download(item);
								break;
							case 2:
								confirmDelete(item, position);
								break;
						}
						dialog.dismiss();
					}
				}).create();
		dlg.show();
	}

	/**
	 * Opens the movie in Local_player once the camera answers for its URL.
	 */
	private void play(final ListItem item) {
		setLoading(true);
		service.execute(new Runnable() {
			@Override
			public void run() {
				final boolean available = Local_player.isNetFileAvailable(item.getUrl());
				setLoading(false);
				runOnUiThread(new Runnable() {
					public void run() {
						if (available) {
							Intent intent = new Intent(AlbumActivity.this, Local_player.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", item.getUrl());
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Toast.makeText(AlbumActivity.this, R.string.Lidconnection_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	private void download(final ListItem item) {
		// Built on the UI thread before the worker runs; a local file of the same name is
		// overwritten.
		final File localFile = new File(getLocalFolder(item) + "/" + item.getName());
		setLoading(true);
		service.execute(new Runnable() {
			@Override
			public void run() {
				final boolean done = saveUrlToFile(item.getUrl(), localFile);
				setLoading(false);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(AlbumActivity.this, done ? R.string.LidDownloadDone : R.string.LidDownloadFail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Copies the bytes the URL serves into the file. Runs on the calling thread; a failed copy
	 * leaves no partial file behind.
	 */
	private static boolean saveUrlToFile(String url, File localFile) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is half the command timeout. For example, 10000 ms would give 5000 ms
			// to connect and 5000 ms for each read to wait, not for the whole file.
			conn.setConnectTimeout(Util.wifiCmdTimeout / 2);
			conn.setReadTimeout(Util.wifiCmdTimeout / 2);
			// Any status but 200 fails before the local file is opened, so nothing is left to
			// delete.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download " + url + ": HTTP " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(localFile);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "download " + url + " failed", e);
			// Any I/O failure, including a timeout mid-copy, removes the partial file.
			localFile.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * After Yes, deletes the file on the camera (cmd 4003) and then drops its row.
	 */
	private void confirmDelete(final ListItem item, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AlbumActivity.this);
		builder.setTitle(getResources().getString(R.string.LidDeleteFile));
		builder.setIcon(R.drawable.delete2);
		builder.setPositiveButton(getResources().getString(R.string.LidYes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setLoading(true);
				service.execute(new Runnable() {
					@Override
					public void run() {
						// The path goes into the query string: its backslashes and colon are
						// escaped, as the HTTP client refuses them raw.
						final String result = MiotoneModel.delFileFromUrl(Uri.encode(item.getFpath()));
						setLoading(false);
						runOnUiThread(new Runnable() {
							public void run() {
								// Any non-null reply counts as deleted; its text is not examined.
								if (result != null) {
									mCustomListAdapter.removeItem(position);
									mCustomListAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(AlbumActivity.this, R.string.LidDeleteFail, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.LidCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Hiding posts the dismiss to the UI thread, so it can be called from a worker thread.
	 */
	private void setLoading(boolean show) {
		// Only the UI thread shows the dialog: every caller shows it before handing work to the
		// service.
		if (show)
			loadingDialog = ProgressDialog.show(AlbumActivity.this, getResources().getString(R.string.LidProcessing),
					getResources().getString(R.string.LidPleasewait), true);
		else
			runOnUiThread(new Runnable() {
				public void run() {
					loadingDialog.dismiss();
				}
			});
	}
}
