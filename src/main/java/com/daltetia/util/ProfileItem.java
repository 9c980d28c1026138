/*
 * Builds shared option lists for a settings menu from the firmware version and menu table that
 * MiotoneModel returns. The constructor loads once, while the static itemMap is still null.
 * get_pofile walks each root code's children and adds each value to the list for that code, and
 * puts the child key in a parallel index list at the same position. A few codes turn raw values
 * into display labels. Firmware "675" gets fixed entries for record size, cyclic recording, white
 * balance and frequency. All lists and the map are static, so every instance shares one copy.
 */
package com.daltetia.util;

import android.util.Log;

import com.sz.junfeng.MiotoneModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class ProfileItem {
	/**
	 * Each list and its _index partner grow together. Position n of the list is a display label,
	 * and position n of the index list is the child key that the label came from.
	 */
	public static ArrayList<String> list_capturesize = new ArrayList<String>();
	public static ArrayList<String> list_capturesize_index = new ArrayList<String>();

	public static ArrayList<String> list_movie_rec_size = new ArrayList<String>();
	public static ArrayList<String> list_movie_rec_size_index = new ArrayList<String>();
	
	public static ArrayList<String> list_cyclic_rec = new ArrayList<String>();
	public static ArrayList<String> list_cyclic_rec_index = new ArrayList<String>();
	
	public static ArrayList<String> list_movie_hdr = new ArrayList<String>();
	public static ArrayList<String> list_movie_hdr_index = new ArrayList<String>();
	
	public static ArrayList<String> list_movie_ev = new ArrayList<String>();
	public static ArrayList<String> list_movie_ev_index = new ArrayList<String>();
	
	public static ArrayList<String> list_motion_det = new ArrayList<String>();
	public static ArrayList<String> list_motion_det_index = new ArrayList<String>();
	
	public static ArrayList<String> list_movie_audio = new ArrayList<String>();
	public static ArrayList<String> list_movie_audio_index = new ArrayList<String>();
	
	public static ArrayList<String> list_dateimprint = new ArrayList<String>();
	public static ArrayList<String> list_dateimprint_index = new ArrayList<String>();
	
	public static ArrayList<String> list_movie_gsensor_sens = new ArrayList<String>();
	public static ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<String>();
	
	public static ArrayList<String> list_MOVIE_PARK = new ArrayList<String>();
	public static ArrayList<String> list_MOVIE_PARK_index = new ArrayList<String>();
	
	public static ArrayList<String> list_set_auto_recording = new ArrayList<String>();
	public static ArrayList<String> list_set_auto_recording_index = new ArrayList<String>();
	
	public static ArrayList<String> list_auto_power_off = new ArrayList<String>();
	public static ArrayList<String> list_auto_power_off_index = new ArrayList<String>();
	
	public static ArrayList<String> list_language = new ArrayList<String>();
	public static ArrayList<String> list_language_index = new ArrayList<String>();

	public static ArrayList<String> list_tvformat = new ArrayList<String>();
	public static ArrayList<String> list_tvformat_index = new ArrayList<String>();
	
	/**
	 * These lists have no _index partner. They keep only the values for their code, so a position
	 * does not lead back to a child key.
	 */
	public static ArrayList<String> list_gps = new ArrayList<String>();
	
	public static ArrayList<String> list_compass = new ArrayList<String>();

	public static ArrayList<String> list_day_night = new ArrayList<String>();

	public static ArrayList<String> list_red_light = new ArrayList<String>();
	
	public static ArrayList<String> list_show_mode = new ArrayList<String>();
	
	public static ArrayList<String> list_brightness = new ArrayList<String>();

	public static ArrayList<String> list_contrast = new ArrayList<String>();

	public static ArrayList<String> list_barometer = new ArrayList<String>();
	
	public static ArrayList<String> list_pitchangle = new ArrayList<String>();
	
	public static ArrayList<String> list_ranging = new ArrayList<String>();

	public static ArrayList<String> list_timelapse_rec = new ArrayList<String>();
	public static ArrayList<String> list_timelapse_rec_index = new ArrayList<String>();
	
	public static ArrayList<String> list_video_format = new ArrayList<String>();
	public static ArrayList<String> list_video_format_index = new ArrayList<String>();
	
	public static ArrayList<String> list_wb = new ArrayList<String>();
	public static ArrayList<String> list_wb_index = new ArrayList<String>();

	public static ArrayList<String> list_frequency = new ArrayList<String>();
	public static ArrayList<String> list_frequency_index = new ArrayList<String>();
	
	public static ArrayList<String> list_standbymode = new ArrayList<String>();
	public static ArrayList<String> list_standbymode_index = new ArrayList<String>();
	
	public static ArrayList<String> list_irled = new ArrayList<String>();
	public static ArrayList<String> list_irled_index = new ArrayList<String>();
	
	public static ArrayList<String> list_auto_irled = new ArrayList<String>();
	public static ArrayList<String> list_auto_irled_index = new ArrayList<String>();
	
	public static ArrayList<String> list_antishake = new ArrayList<String>();
	public static ArrayList<String> list_antishake_index = new ArrayList<String>();

	public static ArrayList<String> list_beep = new ArrayList<String>();
	public static ArrayList<String> list_beep_index = new ArrayList<String>();

	public static ArrayList<String> list_quality = new ArrayList<String>();
	public static ArrayList<String> list_quality_index = new ArrayList<String>();
	
	public static ArrayList<String> list_sharpness = new ArrayList<String>();
	public static ArrayList<String> list_sharpness_index = new ArrayList<String>();
	
	public static ArrayList<String> list_iso = new ArrayList<String>();
	public static ArrayList<String> list_iso_index = new ArrayList<String>();
	
	public static ArrayList<String> list_lcd_brightness = new ArrayList<String>();
	public static ArrayList<String> list_lcd_brightness_index = new ArrayList<String>();

	String TAG = "ProfileItem";

	/**
	 * Raw map from root code string to a TreeMap of child key to value string. It is static and is
	 * set only by get_pofile, so one successful query serves every later instance.
	 */
	static TreeMap itemMap = null;
	
	/**
	 * Loads the shared lists only until a menu has been read into the static itemMap. A later
	 * instance reuses what is already loaded instead of adding duplicates.
	 */
	public ProfileItem(){
		if(itemMap == null){
			get_pofile();
		}
	}

	/**
	 * Fills the lists in one pass over itemMap and then adds the firmware "675" extras. It is
	 * called only while itemMap is null, so the menu branch below always runs. A successful pass
	 * appends each entry once.
	 */
	private void get_pofile() {

        Log.i("YYY"," get_pofile");
		String fwversion = null;

		// Only a non-null version is passed to SaveVersion. The "675" checks below read the
		// version back through getFwVersion.
		fwversion = MiotoneModel.qryFWVersion();		
		if(fwversion != null){
			MiotoneModel.SaveVersion(fwversion);
		}
		Log.d("YYY","getFwVersion: "+MiotoneModel.getFwVersion());

		// itemMap is only set here, and stays null while the menu query fails.
		if(itemMap == null){
			// A null result returns here, before the "675" block. That leaves itemMap null, so the
			// next constructor queries again and no entries are added twice.
			itemMap = MiotoneModel.qryMenuItemList();
			if(itemMap == null)
				return;
			else{				
				Set keys = itemMap.keySet();
				// A TreeMap iterates String keys in ascending text order. Roots come as "1002"
				// before "2002", and child keys "10" would come before "2", so each list follows
				// that order.
				for (Iterator i = keys.iterator(); i.hasNext();){
					String root = (String) i.next();
					// The cast assumes every root maps to a TreeMap of String child keys to String
					// values.
					TreeMap children = (TreeMap) itemMap.get(root);
					
					Set child_keys = children.keySet();
					for (Iterator j = child_keys.iterator(); j.hasNext();){
						String child = (String) j.next();
						
						String value = (String) children.get(child);	//result: String
						Log.i("YYY"," 1 get_pofile key: "+root);
						Log.i("YYY"," 2 get_pofile value: "+value);
						// Each case appends the label and then the child key in the same step, so
						// the paired lists never drift apart.
						switch(root){
							case "5013":
								list_iso.add(value);
								list_iso_index.add(child);
								break;
							case "5012":
								list_sharpness.add(value);
								list_sharpness_index.add(child);
								break;
							case "2024":
								list_quality.add(value);
								list_quality_index.add(child);
								break;
							case "5016":
								list_beep.add(value);
								list_beep_index.add(child);
								break;
							case "5014":
								list_lcd_brightness.add(value);
								list_lcd_brightness_index.add(child);
								break;
							case "5010":
								list_antishake.add(value);
								list_antishake_index.add(child);
								break;
							case "8136":
								list_auto_irled.add(value);
								list_auto_irled_index.add(child);
								break;
							case "8135":
								list_irled.add(value);
								list_irled_index.add(child);
								break;
							case "8134":
								list_standbymode.add(value);
								list_standbymode_index.add(child);
								break;
							case "3025":
								list_frequency.add(value);
								list_frequency_index.add(child);
								break;								
							case "1007":
								list_wb.add(value);
								list_wb_index.add(child);
								break;	
							case "8131":
								list_video_format.add(value);
								list_video_format_index.add(child);
								break;	
							case "8130":
								list_timelapse_rec.add(value);
								list_timelapse_rec_index.add(child);
								break;
							case "1002":
								list_capturesize.add(value);
								list_capturesize_index.add(child);
								break;
							case "2002":
								list_movie_rec_size.add(value);
								list_movie_rec_size_index.add(child);
								break;
							// firmware 675 gets a fixed cyclic list below
							case "2003":
								// With firmware "675", the menu's 2003 entries are skipped.
								// list_cyclic_rec then holds only the six fixed entries added at
								// the end.
								if(!MiotoneModel.getFwVersion().equals("675")){
									list_cyclic_rec.add(value);
									list_cyclic_rec_index.add(child);
								}
								break;
							case "2004":
								list_movie_hdr.add(value);
								list_movie_hdr_index.add(child);
								break;   
							case "2005":
								list_movie_ev.add(value);
								list_movie_ev_index.add(child);
								break;   
							case "2006":
								list_motion_det.add(value);
								list_motion_det_index.add(child);
								break;   
							case "2007":
								list_movie_audio.add(value);
								list_movie_audio_index.add(child);
								break;   
							case "2008":
								list_dateimprint.add(value);
								list_dateimprint_index.add(child);
								break;   
							case "2011":
								// Device codes are turned into display labels. A value matching
								// none of these cases is shown as the device sent it.
								switch (value + ""){
									case "OFF":
										list_movie_gsensor_sens.add("OFF");
										break;
									case "HIGH":
										list_movie_gsensor_sens.add("High");
										break;
									case "MED":
										list_movie_gsensor_sens.add("Medium");
										break;
									case "LOW":
										list_movie_gsensor_sens.add("Low");
										break;
									case "NO":
										list_movie_gsensor_sens.add("Not support");
										break;
									default:
										list_movie_gsensor_sens.add(value + "");
										break;
								}
								list_movie_gsensor_sens_index.add(child);
								break;
							case "8005":
								// Parking levels "1" to "6" map to labelled levels, and "Off" maps
								// to "OFF". Other values are shown as the device sent them.
								switch (value + ""){
                                    case "Off":
                                        list_MOVIE_PARK.add("OFF");
                                        break;
                                    case "1":
                                    	list_MOVIE_PARK.add("Level 1 (Low)");
                                    	break;
									case "2":
                                        list_MOVIE_PARK.add("Level 2");
                                        break;
                                    case "3":
                                        list_MOVIE_PARK.add("Level 3");
                                        break;
                                    case "4":
                                        list_MOVIE_PARK.add("Level 4");
                                        break;
                                    case "5":
                                        list_MOVIE_PARK.add("Level 5");
                                        break;
									case "6":
                                        list_MOVIE_PARK.add("Level 6 (High)");
                                        break;
                                    default:
                                        list_MOVIE_PARK.add(value + "");
                                        break;
                                }
								list_MOVIE_PARK_index.add(child);
								break;
							case "2012":
								list_set_auto_recording.add(value);
								list_set_auto_recording_index.add(child);
								break;
							case "3007":
								list_auto_power_off.add(value);
								list_auto_power_off_index.add(child);
								break;   
							case "3008":
								list_language.add(value);
								list_language_index.add(child);
								break;   
							case "3009":
								// "NO", "NTSC" and "PAL" get their labels; other values are shown
								// as the device sent them.
								switch (value + ""){
									case "NO":
										list_tvformat.add("No Support");
										break;
									case "NTSC":
										list_tvformat.add("NTSC");
										break;
									case "PAL":
										list_tvformat.add("PAL");
										break;
									default:
										list_tvformat.add(value + "");
										break;
								}
								list_tvformat_index.add(child);
								break;

							// These codes store the value text only, with no child key.
							case "8101":
								list_gps.add(value + "");
								break;
							case "8102":
								list_day_night.add(value + "");
								break;
							case "8103":
								list_red_light.add(value + "");
								break;
							case "8104":
								Log.e(TAG, "get_pofile: " +value);
								list_show_mode.add(value + "");
								break;
							case "8105":
								list_brightness.add(value + "");
								break;
							case "8106":
								list_contrast.add(value + "");
								break;
							case "8107":
								list_compass.add(value + "");
								break;
							case "8108":
								list_barometer.add(value + "");
								break;
							case "8109":
								list_pitchangle.add(value + "");
								break;
							case "8120":
								list_ranging.add(value + "");
								break;
							// Root codes not listed above are dropped.
							default:
								break;
						}	
					}
				}					
			}
		}
		
		
		Log.i("YYY","getFwVersion 222: "+MiotoneModel.getFwVersion());
		// This block is reached only after a successful menu load. For codes 2002, 1007 and 3025,
		// the fixed entries are appended after any the menu gave, with indexes counting from "0".
		// For example, list_frequency gains "50Hz" at index "0" and "60Hz" at index "1".
		if(MiotoneModel.getFwVersion().equals("675")){
			list_movie_rec_size_index.add("0");
			list_movie_rec_size.add("4K");
			list_movie_rec_size_index.add("1");
			list_movie_rec_size.add("2k");
			list_movie_rec_size_index.add("2");
			list_movie_rec_size.add("1080P");
			list_movie_rec_size_index.add("3");
			list_movie_rec_size.add("720P");

			list_cyclic_rec_index.add("0");
			list_cyclic_rec.add("OFF");
			list_cyclic_rec_index.add("1");
			list_cyclic_rec.add("3Min");
			list_cyclic_rec_index.add("2");
			list_cyclic_rec.add("5Min");
			list_cyclic_rec_index.add("3");
			list_cyclic_rec.add("10Min");
			list_cyclic_rec_index.add("4");
			list_cyclic_rec.add("15Min");
			list_cyclic_rec_index.add("5");
			list_cyclic_rec.add("30Min");

			list_wb_index.add("0");
			list_wb.add("Auto");
			list_wb_index.add("1");
			list_wb.add("Daylight");
			list_wb_index.add("2");
			list_wb.add("Cloudy");
			list_wb_index.add("3");
			list_wb.add("Tungsten");
			list_wb_index.add("4");
			list_wb.add("Fluorescent");

			list_frequency_index.add("0");
			list_frequency.add("50Hz");
			list_frequency_index.add("1");
			list_frequency.add("60Hz");

		}
	}

	public ArrayList<String> get_auto_power_off_list() {
		return null;
	}
}
