/*
 * Builds the settings screen from RequestManager's callbacks: onCreate registers this activity as
 * the listener and asks for the device state, and each callback creates or updates one row keyed
 * by its title string id. A row is either a switch or a list whose labels and current value are
 * kept in options. Taps reach onClick, which tells the row by its tag: switch rows send the
 * opposite state through sendSwitch, and list rows open a single-choice dialog whose pick goes out
 * through sendOption. Leaving through back or the back button saves settings on the device, and
 * opening the parking page finishes this screen.
 */
package com.daltetia.example;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetia.logan.custom1.IrSetListener;
import com.daltetia.logan.custom1.RequestListener;
import com.daltetia.logan.custom1.RequestManager;
import com.daltetia.util.ProfileItem;
import com.sz.junfeng.MiotoneModel;

import java.util.List;
import java.util.Map;

/**
 * Device settings. One row per setting the camera reports: the rows appear as RequestManager's
 * callbacks arrive and follow the camera, so a switch or an option only changes once the camera
 * has accepted it. Below them: parking monitor, tire info, service, sync time and shut down.
 */
public class MenuActivity extends BaseActivity implements RequestListener, View.OnClickListener {
    private static final String TAG = "MenuActivity";

    /**
     * Rows are appended here in the order their first callback arrives.
     */
    private LinearLayout layoutRows;
    /* 设置行，以标题的字符串id为键 */
    private SparseArray<View> rows = new SparseArray<>();
    /* 列表设置的选项，以标题的字符串id为键 */
    private SparseArray<Option> options = new SparseArray<>();

    /**
     * The options of one list setting. indexList runs in step with list and holds each option's
     * index ("01", ...); it is null for the lists that are set by position.
     */
    private static class Option {
        /**
         * The labels shown both in the dialog and on the row.
         */
        List<String> list;
        List<String> indexList;
        /**
         * The camera's value: an index number when indexList is set, otherwise a position in list.
         */
        int value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        layoutRows = findViewById(R.id.layout_menu_rows);
        findViewById(R.id.menu_back).setOnClickListener(this);
        findViewById(R.id.menu_park).setOnClickListener(this);
        findViewById(R.id.menu_tire).setOnClickListener(this);
        findViewById(R.id.menu_service).setOnClickListener(this);
        findViewById(R.id.menu_sync_time).setOnClickListener(this);
        findViewById(R.id.menu_shutdown).setOnClickListener(this);

        // The listener has to be registered before qryState so the replies to the query reach this
        // activity and build the rows.
        RequestManager.getInstance().setRequestListener(this);
        RequestManager.getInstance().qryState();
    }

    @Override
    public void onBackPressed() {
        // 离开菜单时保存设置
        RequestManager.getInstance().saveSettings();
        // The menu_back button also comes through here, so both ways out save the settings.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_back:
                onBackPressed();
                break;
            case R.id.menu_park:
                openParkMovie();
                break;
            case R.id.menu_tire:
                startActivity(new Intent(this, TireInfoActivity.class));
                break;
            case R.id.menu_service:
                startActivity(new Intent(this, miotoneactivity.class));
                break;
            case R.id.menu_sync_time:
                RequestManager.getInstance().syncTime();
                break;
            case R.id.menu_shutdown:
                RequestManager.getInstance().SystemShutdown();
                break;
            default:
                // a setting row: its tag is the title's string id
                int titleId = (Integer) v.getTag();
                // A row with an Option entry is a list setting; any other clickable row is a
                // switch. The version row never gets a click listener, so it never reaches here.
                if (options.get(titleId) != null) {
                    showOptionDialog(titleId);
                } else {
                    Switch sw = v.findViewById(R.id.menu_row_switch);
                    // The request asks for the opposite of what the switch shows; this handler
                    // leaves the switch as it is, and showSwitch sets it when a matching callback
                    // arrives.
                    sendSwitch(titleId, !sw.isChecked());
                }
                break;
        }
    }

    /**
     * ParkMovieActivity comes back by starting a new MenuActivity, so this one finishes when it
     * opens the parking page.
     */
    private void openParkMovie() {
        // The status query goes over the network, so it runs on a new thread and only the intent
        // is built on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map status = MiotoneModel.qryDeviceStatus();
                // A null map or a missing 8005 entry gives an empty status, "0" gives OFF, and any
                // other level is shown with a prefix, e.g. "2" becomes 等级2.
                String level = status == null ? null : (String) status.get("8005");
                final String currentStatus;
                if (level == null) {
                    currentStatus = "";
                } else if (level.equals("0")) {
                    currentStatus = "OFF";
                } else {
                    currentStatus = "等级" + level;
                }
                Log.d(TAG, "park status: " + level);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MenuActivity.this, ParkMovieActivity.class);
                        intent.putExtra("currentStatus", currentStatus);
                        intent.putStringArrayListExtra("parkList", ProfileItem.list_MOVIE_PARK);
                        startActivity(intent);
                        // Finishing comes after startActivity, whether or not the status query
                        // succeeded.
                        MenuActivity.this.finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the row for a title, inflating and appending it on first use; later calls for the
     * same id return that same view, so no setting is listed twice. The title id goes into the tag
     * so onClick can tell which setting was tapped.
     */
    private View row(int titleId) {
        View row = rows.get(titleId);
        if (row == null) {
            // attachToRoot is false so the row is added once, explicitly, and kept in rows.
            row = getLayoutInflater().inflate(R.layout.item_menu_row, layoutRows, false);
            ((TextView) row.findViewById(R.id.menu_row_title)).setText(titleId);
            row.setTag(titleId);
            layoutRows.addView(row);
            rows.put(titleId, row);
        }
        return row;
    }

    /**
     * Called for every switch report, both the first one and later ones; it also makes the row
     * clickable.
     */
    private void showSwitch(int titleId, boolean isOn) {
        View row = row(titleId);
        Switch sw = row.findViewById(R.id.menu_row_switch);
        sw.setVisibility(View.VISIBLE);
        sw.setChecked(isOn);
        row.setOnClickListener(this);
    }

    /**
     * Creates or replaces the Option for a title, then shows the matching label on the row; a
     * value that matches no option leaves the row's value text empty.
     */
    private void showOption(int titleId, List<String> list, List<String> indexList, int value) {
        Option option = options.get(titleId);
        if (option == null) {
            option = new Option();
            options.put(titleId, option);
        }
        option.list = list;
        option.indexList = indexList;
        option.value = value;
        View row = row(titleId);
        int position = position(option);
        ((TextView) row.findViewById(R.id.menu_row_value)).setText(position == -1 ? "" : list.get(position));
        row.setOnClickListener(this);
    }

    /**
     * The position of the option whose index equals the camera's value; for the lists without
     * indexes the value is the position. -1 when no option matches.
     */
    private int position(Option option) {
        // For example, value 3 in a list of three labels is out of range and gives -1.
        if (option.indexList == null) {
            return option.value >= 0 && option.value < option.list.size() ? option.value : -1;
        }
        // The loop stops at the shorter of the two lists. Each index is parsed as a decimal
        // number, so "01" matches value 1: indexes ["00","01","02"] with value 2 give position 2.
        // An index string that is not a number makes parseInt throw.
        for (int i = 0; i < option.indexList.size() && i < option.list.size(); i++) {
            if (Integer.parseInt(option.indexList.get(i)) == option.value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the setting's labels with the current one checked; a position of -1 checks nothing.
     * onClick calls this only once options holds an entry for the title.
     */
    private void showOptionDialog(final int titleId) {
        Option option = options.get(titleId);
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setSingleChoiceItems(option.list.toArray(new String[0]), position(option),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes on the pick itself, with no OK button, and the
                                // pick is passed on as its position in the list.
                                dialog.dismiss();
                                sendOption(titleId, which);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Maps a switch row's title id to its RequestManager setter; an unknown id sends nothing.
     */
    private void sendSwitch(int titleId, boolean isOn) {
        RequestManager manager = RequestManager.getInstance();
        switch (titleId) {
            case R.string.menu_gps:
                manager.setGps(isOn);
                break;
            case R.string.menu_compass:
                manager.setCompass(isOn);
                break;
            case R.string.menu_barometer:
                manager.setBarometer(isOn);
                break;
            case R.string.menu_pitch_angle:
                manager.setPitchAngle(isOn);
                break;
            case R.string.menu_day_night:
                manager.setDayNight(isOn);
                break;
            case R.string.menu_auto_rec:
                manager.setAutoRec(isOn);
                break;
            case R.string.menu_motion_det:
                manager.setMotionDet(isOn);
                break;
            case R.string.menu_anti_shake:
                manager.setAntiShake(isOn);
                break;
            case R.string.menu_show_rotate:
                manager.setShowRoate(isOn);
                break;
            case R.string.menu_wdr:
                manager.setWDR(isOn);
                break;
            case R.string.menu_date_stamp:
                manager.setDateStamp(isOn);
                break;
            case R.string.menu_standby:
                manager.setStandbyMode(isOn);
                break;
            case R.string.menu_auto_irled:
                manager.setAutoIrLed(isOn);
                break;
            case R.string.menu_audio_in:
                manager.setAudioIn(isOn);
                break;
            case R.string.menu_beep:
                manager.setBeep(isOn);
                break;
            default:
                break;
        }
    }

    /**
     * Red light, color mode, brightness and contrast go through RequestManager with the position
     * as level; the others through MiotoneModel with the option's index, off the UI thread. The
     * row changes only when the camera accepts.
     */
    private void sendOption(final int titleId, final int position) {
        // Captured so the success callback can redraw the row with the same labels.
        final Option option = options.get(titleId);
        IrSetListener listener = new IrSetListener() {
            @Override
            public void setSuccess() {
                // The index list is null here, so the picked position itself becomes the stored
                // value, matching how these four lists are reported.
                showOption(titleId, option.list, null, position);
            }
        };
        switch (titleId) {
            case R.string.menu_red_light:
                RequestManager.getInstance().setRedLight(position, listener);
                return;
            case R.string.menu_show_mode:
                RequestManager.getInstance().setShowMode(position, listener);
                return;
            case R.string.menu_brightness:
                RequestManager.getInstance().setBrightness(position, listener);
                return;
            case R.string.menu_contrast:
                RequestManager.getInstance().setContrast(position, listener);
                return;
            default:
                break;
        }
        // From here on only indexed lists remain: the position becomes the camera's index string,
        // e.g. position 1 of ["00","01"] sends "01".
        final String index = option.indexList.get(position);
        // Each pick starts its own thread, so the replies to separate picks are not ordered
        // against each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = setIndex(titleId, index);
                Log.d(TAG, "set " + getString(titleId) + " " + index + ": " + result);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (result != null) {
                            // The stored value is the index parsed as a number, e.g. "01" becomes
                            // 1, which position() maps back to the picked row.
                            showOption(titleId, option.list, option.indexList, Integer.parseInt(index));
                        } else {
                            Toast.makeText(MenuActivity.this, R.string.menu_set_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /* 在工作线程中调用：返回null表示设置失败 */
    private String setIndex(int titleId, String index) {
        // Passes the index string unchanged to the MiotoneModel setter for that title; a title not
        // listed here also returns null and shows the failure toast.
        switch (titleId) {
            case R.string.menu_movie_size:
                return MiotoneModel.setMovieRecordSize(index);
            case R.string.menu_photo_size:
                return MiotoneModel.setPhotoSize(index);
            case R.string.menu_timelapse:
                return MiotoneModel.setTimelapseRec(index);
            case R.string.menu_cyclic:
                return MiotoneModel.setMovieCyclicRec(index);
            case R.string.menu_video_format:
                return MiotoneModel.setVideoFormat(index);
            case R.string.menu_wb:
                return MiotoneModel.setWB(index);
            case R.string.menu_lcd_brightness:
                return MiotoneModel.setLcdBrightness(index);
            case R.string.menu_frequency:
                return MiotoneModel.setFrequency(index);
            case R.string.menu_ev:
                return MiotoneModel.setMovieEV(index);
            case R.string.menu_language:
                return MiotoneModel.setDeviceLanguage(index);
            case R.string.menu_auto_power_off:
                return MiotoneModel.setPowerOffTime(index);
            case R.string.menu_quality:
                return MiotoneModel.setQuality(index);
            case R.string.menu_sharpness:
                return MiotoneModel.setSharpness(index);
            case R.string.menu_iso:
                return MiotoneModel.setISO(index);
            default:
                return null;
        }
    }

    /**
     * This row only shows text: it is never given a click listener, so tapping it does nothing.
     */
    @Override
    public void onVersionInfo(String version) {
        ((TextView) row(R.string.menu_fw_version).findViewById(R.id.menu_row_value)).setText(version);
    }

    /**
     * Each switch callback below puts the reported state on its row through showSwitch, for the
     * first query and for any later report alike.
     */
    @Override
    public void setGps(boolean isOn) {
        showSwitch(R.string.menu_gps, isOn);
    }

    @Override
    public void setCompass(boolean isOn) {
        showSwitch(R.string.menu_compass, isOn);
    }

    @Override
    public void setBarometer(boolean isOn) {
        showSwitch(R.string.menu_barometer, isOn);
    }

    @Override
    public void setPitchAngle(boolean isOn) {
        showSwitch(R.string.menu_pitch_angle, isOn);
    }

    @Override
    public void setDayNight(boolean isOn) {
        showSwitch(R.string.menu_day_night, isOn);
    }

    @Override
    public void setAutoRec(boolean isOn) {
        showSwitch(R.string.menu_auto_rec, isOn);
    }

    @Override
    public void setMotionDet(boolean isOn) {
        showSwitch(R.string.menu_motion_det, isOn);
    }

    @Override
    public void setAntiShake(boolean isOn) {
        showSwitch(R.string.menu_anti_shake, isOn);
    }

    @Override
    public void setShowRoate(boolean isOn) {
        showSwitch(R.string.menu_show_rotate, isOn);
    }

    @Override
    public void setWDR(boolean isOn) {
        showSwitch(R.string.menu_wdr, isOn);
    }

    @Override
    public void setDateStamp(boolean isOn) {
        showSwitch(R.string.menu_date_stamp, isOn);
    }

    @Override
    public void setStandbyMode(boolean isOn) {
        showSwitch(R.string.menu_standby, isOn);
    }

    @Override
    public void setAutoIrLed(boolean isOn) {
        showSwitch(R.string.menu_auto_irled, isOn);
    }

    @Override
    public void setAudioIn(boolean isOn) {
        showSwitch(R.string.menu_audio_in, isOn);
    }

    @Override
    public void setBeep(boolean isOn) {
        showSwitch(R.string.menu_beep, isOn);
    }

    /**
     * These four lists have no index list, so the value is taken as a position in list and picks
     * go through RequestManager.
     */
    @Override
    public void setRedLight(List<String> list, int value) {
        showOption(R.string.menu_red_light, list, null, value);
    }

    @Override
    public void setShowMode(List<String> list, int value) {
        showOption(R.string.menu_show_mode, list, null, value);
    }

    @Override
    public void setBrightness(List<String> list, int value) {
        showOption(R.string.menu_brightness, list, null, value);
    }

    @Override
    public void setContrast(List<String> list, int value) {
        showOption(R.string.menu_contrast, list, null, value);
    }

    /**
     * From here on, each list carries its ProfileItem index list, so position() matches the value
     * against those indexes.
     */
    @Override
    public void setMovieSize(List<String> list, int value) {
        showOption(R.string.menu_movie_size, list, ProfileItem.list_movie_rec_size_index, value);
    }

    @Override
    public void setPhotoSize(List<String> list, int value) {
        showOption(R.string.menu_photo_size, list, ProfileItem.list_capturesize_index, value);
    }

    @Override
    public void setTimelapseRec(List<String> list, int value) {
        showOption(R.string.menu_timelapse, list, ProfileItem.list_timelapse_rec_index, value);
    }

    /**
     * Despite the callback's name, this fills the menu_cyclic row, whose pick is sent through
     * setMovieCyclicRec.
     */
    @Override
    public void setVideoTime(List<String> list, int value) {
        showOption(R.string.menu_cyclic, list, ProfileItem.list_cyclic_rec_index, value);
    }

    @Override
    public void setVideoFormat(List<String> list, int value) {
        showOption(R.string.menu_video_format, list, ProfileItem.list_video_format_index, value);
    }

    @Override
    public void setWB(List<String> list, int value) {
        showOption(R.string.menu_wb, list, ProfileItem.list_wb_index, value);
    }

    @Override
    public void setLcdBrightness(List<String> list, int value) {
        showOption(R.string.menu_lcd_brightness, list, ProfileItem.list_lcd_brightness_index, value);
    }

    @Override
    public void setFrequency(List<String> list, int value) {
        showOption(R.string.menu_frequency, list, ProfileItem.list_frequency_index, value);
    }

    @Override
    public void setEv(List<String> list, int value) {
        showOption(R.string.menu_ev, list, ProfileItem.list_movie_ev_index, value);
    }

    @Override
    public void setLanguage(List<String> list, int value) {
        // This row changes the language through setDeviceLanguage only; the app's saved Language
        // preference that BaseActivity reads is untouched.
        showOption(R.string.menu_language, list, ProfileItem.list_language_index, value);
    }

    @Override
    public void setAutoPowerOff(List<String> list, int value) {
        showOption(R.string.menu_auto_power_off, list, ProfileItem.list_auto_power_off_index, value);
    }

    @Override
    public void setQuality(List<String> list, int value) {
        showOption(R.string.menu_quality, list, ProfileItem.list_quality_index, value);
    }

    @Override
    public void setSharpness(List<String> list, int value) {
        showOption(R.string.menu_sharpness, list, ProfileItem.list_sharpness_index, value);
    }

    @Override
    public void setISO(List<String> list, int value) {
        // ISO takes the same indexed path; its pick is sent by setISO in setIndex.
        showOption(R.string.menu_iso, list, ProfileItem.list_iso_index, value);
    }
}
