/*
 * Shows the about screen with the app version prefixed by "V" and closes it on back, and also
 * holds two static helpers that other code can call without this screen. checkPermission reports
 * whether the calling app holds a given permission. getDeviceInfo builds a JSON string with "mac"
 * and "device_id" entries. It uses checkPermission to decide whether the telephony device ID may
 * be read, then falls back to the network MAC address and finally to the Android ID.
 */
package com.midenix.pelrorel.one.myspace.set;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.ToolsUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Description：关于我们界面
 *
 */
public class OneSpaceAboutActivity extends AppCompatActivity{

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_space_about_activity);
		TextView tv=(TextView) findViewById(R.id.space);
		tv.setText("V"+ToolsUtil.getVersion());
	}

	public void onBack(View v){
		this.finish();
	}

	/**
	 * On M and later, Context.checkSelfPermission is looked up and called through reflection, and
	 * any exception from the lookup or the call gives false. Below M,
	 * PackageManager.checkPermission is asked about this app's own package name.
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Class<?> clazz = Class.forName("android.content.Context");
				Method method = clazz.getMethod("checkSelfPermission", String.class);
				// The reflective call returns a boxed Integer, which is unboxed here for the
				// comparison with PERMISSION_GRANTED.
				int grantResult = (Integer) method.invoke(context,
						permission);
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
			}
		} else {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns null if anything in the body throws, including when neither address file can be
	 * opened, because the eth0 FileReader is created outside the inner catch.
	 */
	public static String getDeviceInfo(Context context){
		String deviceInfo = null;
		try {
			JSONObject json = new JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = null;
			if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				device_id = tm.getDeviceId();
			}
			FileReader fileReader = null;
			try {
				// The wlan0 interface is tried first, and the eth0 file is used only when the
				// wlan0 file is not found.
				fileReader = new FileReader("/sys/class/net/wlan0/address");

			}catch (FileNotFoundException e){
				fileReader = new FileReader("/sys/class/net/eth0/address");
			}
			BufferedReader in = null;
			String mac = null;
			try {
				in = new BufferedReader(fileReader, 1024);
				// Only the first line of the file is kept; on a read error mac stays null.
				mac = in.readLine();
			} catch (IOException e) {
				// mac stays null when the address cannot be read
			} finally {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Android's JSONObject.put with a null value removes the mapping, so an unreadable MAC
			// leaves "mac" out of the JSON.
			json.put("mac", mac);

			// Fallback order is device ID, then MAC, then ANDROID_ID: without READ_PHONE_STATE,
			// device_id is null here and the MAC is used, and if the MAC is also empty the Android
			// ID is taken.
			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}

			if( TextUtils.isEmpty(device_id) ){
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			deviceInfo = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceInfo;
	}
}
