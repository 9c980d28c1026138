/*
 * Home screen that checks whether the phone's Wi-Fi is joined to the camera device and, if it is,
 * sends the device the phone's date and time before opening the live video screen. The connection
 * check reads the DHCP server address from WifiManager and stores the result in the shared
 * MainApplication. It also caches the WifiManager, and after a passing check the current network
 * id, in fields that the disconnect path reuses later. The album and settings buttons just open
 * their screens. A double back press, or destruction of the activity, disables and disconnects the
 * remembered Wi-Fi network.
 */
package com.daltetia.example;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daltetia.util.MainApplication;
import com.daltetia.util.PreferencesService;
import com.daltetia.util.Util;
import com.sz.junfeng.MiotoneModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity{
  private ImageButton album,appsettings;
  private Button connectdevice;
  private long exitTime;
  private WifiManager mWifiManager;
  private WifiInfo mWifiInfo;
  private String date,time;
  private int debugflg = 0;
  private int card_detect = 2;
  /**
   * 99999 means no network is remembered. It changes only after a passing connect check, and every
   * disconnect is skipped while it still holds this value.
   */
  private int NetworkId = 99999;
  private MainApplication mydevicestates;
  private String language;
  PreferencesService languagePrefs = new PreferencesService(this);
  private Handler eventHandler = new Handler()
   {
    @Override
    public void handleMessage(Message msg)
    {
    	// Codes 291 and 1110 each show a short toast from a string resource; any other code is
    	// ignored.
    	if(msg.what == 291)
    		 Toast.makeText(getBaseContext(), R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show( );
    	else if(msg.what == 1110)
    		Toast.makeText(getBaseContext(), R.string.Lidno_update_firmware, Toast.LENGTH_SHORT).show( );
       
    }
  };
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
   setContentView(R.layout.activity_splash01);
       
   mydevicestates = (MainApplication) getApplication();

   //set the listener of album button
   album = this.findViewById(R.id.album);
   album.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SplashActivity.this, LocalFileActivity.class);
								    startActivity(intent);
								}
						   });


   //click the connectdevice button to check the wifi connection
   connectdevice = this.findViewById(R.id.connectdevice);
   connectdevice.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {

									// getNetworkId needs mWifiManager, which camisConnected
									// assigns inside isConnectDevice, so the check must run first.
									if(isConnectDevice())
								        {

								                NetworkId = getNetworkId();

								            	// The pattern has no separator between day and hour,
								            	// so characters 0–10 are the yyyy-MM-dd part and
								            	// characters 10–18 are the HH:mm:ss part.
								            	final String dateTime = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss").format(new Date( ));
									           date = dateTime.substring(0, 10);
									           time = dateTime.substring(10, 18);
									 
									                   
									                // Both HTTP commands run in order on a worker
									                // thread, date first and then time. The video screen
									                // opens only after both calls return.
									                new Thread(
									                    new Runnable(){
									        
									                        @Override
									                        public void run() {
                                                                MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str="+date); 
                                                                MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str="+time);  
									                            Intent intent = new Intent(SplashActivity.this, VideoActivity.class);
									                            startActivity(intent);
									                            overridePendingTransition(R.anim.alphain,R.anim.alphaout);
									                        }
									        
									                    }
									                ).start();

								 } 
                }
	});

		
		appsettings = this.findViewById(R.id.appsettings);
		appsettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this,SetupActivity.class);
				startActivity(intent);
			}
		});

	}	  
	  
//////////////////////check the wifi connection///////////////////////   	
	private boolean camisConnected(Context context) {// 额外方法，判断wifi是否连接	    
			mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
			// The DHCP server address is taken as the device's address. The check passes only when
			// Wi-Fi is connected and that address equals one of the two hard-coded values.
			String ip = intToIp(dhcpInfo.serverAddress);
			ConnectivityManager connectivityManager = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo networkinfo = connectivityManager
			.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// 获取网络的连接情况

			return(networkinfo != null
					&& networkinfo.getState() == NetworkInfo.State.CONNECTED)
					&& (ip.equals("192.168.1.254")||ip.equals("192.168.1.10"));
		}	

		/**
		 * The int holds the first octet in its lowest byte, so the bytes are read from least to
		 * most significant; 0x04030201 gives 1.2.3.4.
		 */
		private String intToIp(int i) {	//此方法与camisConnected方法联合，来完成ip获取 
			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
					+ "." + (i >> 24 & 0xFF);
		}	

	
 /**
  * Returns 0 when no connection info is available, and relies on mWifiManager having been set by
  * camisConnected.
  */
 public int getNetworkId() {
      mWifiInfo = mWifiManager.getConnectionInfo();
      return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
  }
  

 /**
  * The network is disabled before disconnecting, so the phone does not simply rejoin it.
  */
 public void disconnectWifi(int NetworkID){
		     mWifiManager.disableNetwork(NetworkID);    	
		     mWifiManager.disconnect();      
	    }


//判断是否已连接设备，未连接时提示打开wifi设置
  private boolean isConnectDevice() {
   	
	  // The result is written to MainApplication so it is kept as shared device state. When the
	  // check fails, a dialog offers to open the system Wi-Fi settings, and the method returns
	  // false at once without waiting for the user.
	  mydevicestates.setIsdeviceconnect(camisConnected(SplashActivity.this));
      if(mydevicestates.getIsdeviceconnect())return true;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.Lidconnection_failed);
      builder.setMessage(R.string.Lidchoose_wifi);
      builder.setNegativeButton(R.string.LidCancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
      });		
      builder.setPositiveButton(R.string.LidYes, new DialogInterface.OnClickListener() {

       @Override
        public void onClick(DialogInterface dialog, int which) {
          // This action string opens the system Wi-Fi settings screen.
          Intent intent = new Intent("android.settings.WIFI_SETTINGS");
          startActivity(intent);		
        }
      });

        builder.create().show();	
      overridePendingTransition(R.anim.alphain,R.anim.alphaout);
      return false;
     }

 @Override
 protected void onResume() {
    super.onResume();
  }

 @Override
 protected void onDestroy() {
      super.onDestroy();
      // Only a network remembered by a passing connect check is disabled and disconnected.
      if(NetworkId != 99999)  
         disconnectWifi(NetworkId);

    }
  
   
   @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
   	// exitTime starts at 0, so the first back press always shows the hint and records the time. A
   	// second press within 2000 ms disconnects any remembered network, finishes the screen and ends
   	// the process with System.exit.
   	if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
   		if(System.currentTimeMillis() - exitTime > 2000){
   			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
   			exitTime = System.currentTimeMillis();
           } else {
        	if(NetworkId != 99999) 
           	   disconnectWifi(NetworkId);  	
           	finish();
           	System.exit(0);
           }
   		return true;           
   	}
   	return super.onKeyDown(keyCode, event);

   }

}
