/*
 * Lists the photo or movie files kept in local folders and lets the user play, share or delete
 * each one from an options dialog. The two buttons set isPhoto and call initAllList. onResume
 * calls it again with the current mode, so every return to the screen rebuilds the list from disk.
 * Movie mode merges the movie folder with the folder at Util.local_movie_emr_path and tags those
 * entries "EMR" in isEMR. An item stores only the file name, so the play, share and delete
 * branches read that tag to rebuild the full path. On API 30 and up, deletion goes through
 * MediaFileUtils and the row is removed only when its callback reports success; below that, the
 * file is deleted directly and the row is removed at once.
 */
package com.daltetia.example;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.daltetia.album.AlbumListAdapter;
import com.daltetia.album.ListItem;
import com.daltetia.util.MediaFileUtils;
import com.daltetia.util.Util;
import com.daltetia.util.WifiAPUtil;
import com.daltetia.util.parseXmlFromUrl;
import com.daltetia.util.share2.FileUtil;
import com.daltetia.util.share2.Share2;

import java.io.File;
import java.util.ArrayList;

public class LocalFileActivity extends BaseActivity {

	private static final String TAG = "ListActivity";
	parseXmlFromUrl mParse = new parseXmlFromUrl();
	private AlbumListAdapter mCustomListAdapter;
	Button button_photo;
	Button button_movie;
	/**
	 * Starts false, so the first onResume shows the movie list until the photo button is pressed.
	 */
	private boolean isPhoto = false;
	// local ip address.
	private final String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3016";
	private WifiAPUtil mWifiAPUtil;
	private ProgressDialog loadingDialog;
	boolean isDevConnected = true;
	private String device_mac;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Util.checkLocalFolder();
		mWifiAPUtil = new WifiAPUtil(this);
		button_photo = findViewById(R.id.button_photo);
		button_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPhoto = true;
				initAllList(isPhoto);
			}
		});
		button_movie = findViewById(R.id.button_movie);
		button_movie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPhoto = false;
				initAllList(isPhoto);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate has looked up both buttons, which initAllList needs for its alpha
		// highlight. It also runs whenever the activity comes back, so files added or removed in
		// the meantime are picked up.
		initAllList(isPhoto);
	}

	/**
	 * Case-sensitive suffix test that needs no dot: "a.jpg" and "A.JPG" pass, "a.Jpg" fails, and
	 * any name ending in "ts" or "TS" also passes.
	 */
	private boolean isMediaFile(String filename) {
		if (filename.endsWith("JPG") || filename.endsWith("jpg")||
			filename.endsWith("mp4") || filename.endsWith("MP4") ||
			filename.endsWith("mov") || filename.endsWith("MOV")||
			filename.endsWith("TS") || filename.endsWith("ts")) {
			return true;
		}

		return false;
	}


	/**
	 * Rebuilds the whole list for one mode. Each call makes a new item list, a new adapter and a
	 * new click listener, so rows and listeners from the other mode are replaced.
	 */
	private void initAllList(boolean photo) {
        String strpath = "";
        String emrpath = null;
		if(photo){
			strpath = Util.getPhotoPath(LocalFileActivity.this);
		}
		else{
			strpath = Util.getMoviePath(LocalFileActivity.this);
			emrpath = Util.local_movie_emr_path;
		}
        File f = new File(strpath);
        // File.list returns null when the path is not a readable directory; the check below turns
        // that into an empty list.
        String[] playfilelist = f.list();
		ArrayList<ListItem> listItems = new ArrayList<ListItem>();
		if(playfilelist != null) {
			for (int x = 0; x < playfilelist.length; x++) {
				ListItem listItem = new ListItem();
				// The entry named "EMR" is skipped here; EMR files are collected from their own
				// folder below and tagged there.
				if(!playfilelist[x].equals("EMR")) {
					if(isMediaFile(playfilelist[x])) {
						listItem.setUrl("");
						listItem.setName(playfilelist[x]);
						listItem.setFpath("");
						listItem.setTime("");
						listItem.setIsEMR("");
						listItems.add(listItem);
					}
				}
			}
		}

		// Only movie mode sets emrpath; outside this guard, new File(null) would throw
		// NullPointerException. Every entry of the EMR folder is listed, with no isMediaFile
		// filter.
		if(!photo) {
			f = new File(emrpath);
			playfilelist = f.list();
			if (playfilelist != null) {
				for (int x = 0; x < playfilelist.length; x++) {
					ListItem listItem = new ListItem();
					listItem.setUrl("");
					listItem.setName(playfilelist[x]);
					listItem.setFpath("");
					listItem.setTime("");
					listItem.setIsEMR("EMR");
					listItems.add(listItem);
				}
			}
		}

		String noFileText = getResources().getString(R.string.txt_no_file);
		// An empty result still gets a fresh adapter below, so the previous mode's rows are
		// cleared while the toast shows.
		if(listItems.size() == 0){
			Toast.makeText(this, noFileText, Toast.LENGTH_SHORT).show();
		}

		final ListView listView = this.findViewById(R.id.custom_list);
		// The delete callbacks reach the list through this field, so they act on whichever adapter
		// the latest call installed.
		mCustomListAdapter = new AlbumListAdapter(this, listItems);
		listView.setAdapter(mCustomListAdapter);
// listen to click the list listItem popup the option dialog
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Kept final, like position, so the nested dialog callbacks can use the tapped
				// item; position is later passed to removeItem.
				final ListItem selectedItem = (ListItem) listView.getItemAtPosition(position);
				// The order here fixes the which values below: 0 plays, 1 shares, 2 deletes.
				CharSequence[] options = new  CharSequence[]
						{getResources().getString(R.string.LidPlay), getResources().getString(R.string.LidSHARE), getResources().getString(R.string.LidDelete)};
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(LocalFileActivity.this, R.layout.myspinner, options);
                AlertDialog dlg = new AlertDialog.Builder(LocalFileActivity.this)
                        .setTitle(getResources().getString(R.string.LidOptions))
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        // Photos open GalleryActivity with the name, full path and
                                        // list position; videos open VideoViewTest with only the
                                        // full path. A name that matches none of the
                                        // Util.isContainExactWord checks does nothing.
                                        if (Util.isContainExactWord(selectedItem.getName(),"JPG")) {
                                            Intent intent = new Intent(LocalFileActivity.this, GalleryActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("name", selectedItem.getName());
                                            bundle.putString("url", Util.getPhotoPath(LocalFileActivity.this) + "/" + selectedItem.getName());
                                            bundle.putInt("position", position);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        } else if (Util.isContainExactWord(selectedItem.getName(),"MP4") || Util.isContainExactWord(selectedItem.getName(),"MOV") || Util.isContainExactWord(selectedItem.getName(),"TS")) {
											// The tag picks the folder: "EMR" means
											// Util.local_movie_emr_path and "" means the movie
											// path; initAllList sets no other values.
											if(selectedItem.getIsEMR().equals("EMR")) {
												Intent intent = new Intent(LocalFileActivity.this, VideoViewTest.class);
												Bundle bundle = new Bundle();
												bundle.putString("url", Util.local_movie_emr_path + "/" + selectedItem.getName());
												intent.putExtras(bundle);
												startActivity(intent);
											}else if(selectedItem.getIsEMR().equals("")){
												Intent intent = new Intent(LocalFileActivity.this, VideoViewTest.class);
												Bundle bundle = new Bundle();
												bundle.putString("url", Util.getMoviePath(LocalFileActivity.this) + "/" + selectedItem.getName());
												intent.putExtras(bundle);
												startActivity(intent);
											}
                                        }
                                        break;
                                    case 1:
                                        // Photos and non-EMR videos go through share(). EMR videos
                                        // build an ACTION_SEND chooser directly, and only MP4 and
                                        // MOV names are handled there, so an EMR file matching
                                        // neither is not shared.
                                        if (Util.isContainExactWord(selectedItem.getName(),"JPG")) {
											share(Util.getPhotoPath(LocalFileActivity.this) + "/" + selectedItem.getName(), "image/*");
                                        } else if (selectedItem.getIsEMR().equals("EMR")) {
											if (Util.isContainExactWord(selectedItem.getName(),"MP4")) {
												Intent shareIntent = new Intent(Intent.ACTION_SEND);
												shareIntent.setType("video/*");
												String path = Util.local_movie_emr_path + "/" + selectedItem.getName();
												shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(LocalFileActivity.this, "video/*", new File(path)));
												// Without this read grant, the app picked in the
												// chooser could not open the content Uri.
												shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												startActivity(Intent.createChooser(shareIntent, "Share video"));
											} else if (Util.isContainExactWord(selectedItem.getName(),"MOV")) {
												Intent shareIntent = new Intent(Intent.ACTION_SEND);
												shareIntent.setType("video/*");
												String path = Util.local_movie_emr_path + "/" + selectedItem.getName();
												shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(LocalFileActivity.this, "video/*", new File(path)));
												shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												startActivity(Intent.createChooser(shareIntent, "Share video"));
											}
                                        } else if (selectedItem.getIsEMR().equals("")) {
											share(Util.getMoviePath(LocalFileActivity.this) + "/" + selectedItem.getName(), "video/*");
                                        }
                                        break;
                                    case 2:
                                        // Deletion waits for a second confirmation dialog; the
                                        // options dialog is dismissed after this builder is shown.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LocalFileActivity.this);
                                        builder.setTitle(getResources().getString(R.string.LidDeleteFile));
                                        builder.setIcon(R.drawable.delete2);
                                        builder.setPositiveButton(getResources().getString(R.string.LidYes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // On API 30 and up, the path is handed to
                                                // MediaFileUtils as a one-element list, using the
                                                // video or image call as isVideo says.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                    boolean isVideo = false;
                                                    File localFile = null;
                                                    if ((Util.isContainExactWord(selectedItem.getName(),"JPG"))) {
                                                        String folderPath = Util.getPhotoPath(LocalFileActivity.this);
                                                        localFile = new File(folderPath + "/" + selectedItem.getName());
                                                    } else if (selectedItem.getIsEMR().equals("EMR")) {
                                                        String folderPath = Util.local_movie_emr_path;
                                                        localFile = new File(folderPath + "/" + selectedItem.getName());
                                                        isVideo = true;
                                                    } else if (selectedItem.getIsEMR().equals("")) {
                                                        String folderPath = Util.getMoviePath(LocalFileActivity.this);
                                                        localFile = new File(folderPath + "/" + selectedItem.getName());
                                                        isVideo = true;
                                                    }
                                                    // localFile stays null only when the name fails the
                                                    // JPG check and the tag is neither "EMR" nor "". In
                                                    // that case nothing is deleted and the row stays.
                                                    if (localFile != null) {
                                                        ArrayList<String> deleteFilePath = new ArrayList<>();
                                                        deleteFilePath.add(localFile.getAbsolutePath());
                                                        MediaFileUtils.OnDeleteResultListener listener = new MediaFileUtils.OnDeleteResultListener() {
                                                            @Override
                                                            public void onResult(boolean success) {
                                                                if (success) {
                                                                    // Posting to the UI thread keeps the adapter change
                                                                    // there, whatever thread onResult arrives on;
                                                                    // notifyDataSetChanged makes the ListView redraw
                                                                    // without the removed row.
                                                                    runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            mCustomListAdapter.removeItem(position);
                                                                            mCustomListAdapter.notifyDataSetChanged();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        };
                                                        if (isVideo) {
                                                            MediaFileUtils.deleteVideoForAndroid11(LocalFileActivity.this, deleteFilePath, listener);
                                                        } else {
                                                            MediaFileUtils.deleteImageForAndroid11(LocalFileActivity.this, deleteFilePath, listener);
                                                        }
                                                    }
                                                } else {
                                                    // Below API 30, the file is deleted directly if it
                                                    // exists, and the row is removed whether or not
                                                    // delete returned true.
                                                    String folderPath;
                                                    if ((Util.isContainExactWord(selectedItem.getName(),"JPG"))) {
                                                        folderPath = Util.getPhotoPath(LocalFileActivity.this);
                                                        File localFile = new File(folderPath + "/" + selectedItem.getName());
                                                        if (localFile.exists()) {
                                                            localFile.delete();
                                                        }
                                                    } else if (selectedItem.getIsEMR().equals("EMR")) {
                                                        folderPath = Util.local_movie_emr_path;
                                                        File localFile = new File(folderPath + "/" + selectedItem.getName());
                                                        if (localFile.exists()) {
                                                            localFile.delete();
                                                        }
                                                    } else if (selectedItem.getIsEMR().equals("")) {
                                                        folderPath = Util.getMoviePath(LocalFileActivity.this);
                                                        File localFile = new File(folderPath + "/" + selectedItem.getName());
                                                        if (localFile.exists()) {
                                                            localFile.delete();
                                                        }
                                                    }
                                                    // This listener already runs on the UI thread, where
                                                    // runOnUiThread executes the action immediately.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            mCustomListAdapter.removeItem(position);
                                                            mCustomListAdapter.notifyDataSetChanged();
                                                        }
                                                    });

                                                }
                                            }
                                        });
                                        builder.setNegativeButton(getResources().getString(R.string.LidCancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                        break;
                                }
                                // Closes the options dialog after any choice; the delete
                                // confirmation is a separate dialog and stays open.
                                dialog.dismiss();
                            }
                        }).create();
                dlg.show();
			}
		});
		// The active mode's button is drawn fully opaque (255) and the other at 100 of 255, which
		// marks the list being shown.
		if (photo) {
			button_photo.getBackground().setAlpha(255);
			button_movie.getBackground().setAlpha(100);
		} else {
			button_photo.getBackground().setAlpha(100);
			button_movie.getBackground().setAlpha(255);
		}
	}

	/**
	 * Hiding posts the dismiss to the UI thread, so it can be called from a worker thread. Hiding
	 * before any show would find loadingDialog null.
	 */
	private void setLoading (boolean show) {
		if (show)
			loadingDialog = ProgressDialog.show(LocalFileActivity.this, getResources().getString(R.string.LidProcessing),
			getResources().getString(R.string.LidPleasewait), true);
		else 
			runOnUiThread(new Runnable() {
				public void run() {
					loadingDialog.dismiss();
				}
			});
	}

	private void share(String path, String type) {
		new Share2.Builder(this)
				.setContentType(type)
				.setTitle("SHARE WITH FRIENDS")
				.setIsSingle(true)
				.setOnActivityResult(100)
				.setShareFileUri(FileUtil.getFileUri(this, "*/*", new File(path)))
				.build().shareBySystem();
	}


}
