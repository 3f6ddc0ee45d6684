/*
 * Static helpers: a reused toast, string lookup through the application context, Kelvin
 * conversions to formatted text, a random pick among four API key strings, and a connectivity
 * check.
 */
package com.lordavia.thermometerhygrometer.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lordavia.thermometerhygrometer.MyApplication;

import java.text.DecimalFormat;

public class AppUtils
{
	/**
	 * Holds the first toast made. Later calls only change its text and show it again, so their
	 * Context goes unused and rapid messages replace one another rather than queue.
	 */
	private static Toast lastToast = null;
	
	public static void showToast(final Context context, String text) {
		if (lastToast == null) {
			lastToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			lastToast.show();
		} else {
			lastToast.setText(text);
			lastToast.show();
		}
	}
	
	public static String getString(int strResId) {
		return MyApplication.getAppContext().getResources().getString(strResId);
	}
	
	public static String kelvinToFahrenheit(double kelvin) {
		// With pattern "0.00", 373.15 K gives 32 + 100 * 1.8 = 212, returned as "212.00". The
		// decimal separator follows the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		double fahrenheit = 32 + (kelvin - 273.15) * 1.8;
		return decimalFormat.format(fahrenheit);
	}
	
	public static String kelvinToCelsius(double kelvin) {
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		double celsius = kelvin - 273.15;
		return decimalFormat.format(celsius);
	}
	
	public static String randomApiKey() {
		// Math.random() lies in [0,1), so 1 + r * 4 lies in [1,5) and the cast gives 1 to 4 with
		// equal chance. A 4 keeps the initial value below.
		int random = (int) (1 + Math.random() * (4 - 1 + 1));
		String apiKey = "YOUR_API_KEY_4";
		switch (random) {
			case 1:
				apiKey = "YOUR_API_KEY_1";
				break;
			case 2:
				apiKey = "YOUR_API_KEY_2";
				break;
			case 3:
				apiKey = "YOUR_API_KEY_3";
				break;
		}
		return apiKey;
	}

	public static boolean isNetworkConnected(Activity context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				// Returns true at the first network found CONNECTED. It returns false only when
				// none is, or when the service or network list is unavailable.
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					// 判断当前网络的状态是否为连接状态
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
