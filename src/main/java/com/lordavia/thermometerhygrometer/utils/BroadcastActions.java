/*
 * Builds app-local broadcast action names from the package name and sends intents through
 * LocalBroadcastManager. Only receivers registered with that manager in this process get them.
 */
package com.lordavia.thermometerhygrometer.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lordavia.thermometerhygrometer.MyApplication;

public class BroadcastActions
{
	
	/**
	 * Evaluated once, when the class is first loaded, through MyApplication.getAppContext(), so
	 * every action name below is fixed then.
	 */
	public static final String packageName = MyApplication.getAppContext().getPackageName();
	
	public static final String commentedAction = packageName + ".COMMENTED";
	public static final String deleteVideoAction = packageName + ".DELETE_VIDEO";
	public static final String removeAdAction = packageName + ".ACTION_REMOVE_AD";
	
	public static void sendBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
	}
	
	
	public static void sendCommentedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(commentedAction);
		sendBroadcast(intent);
	}
	
	public static void sendRemoveAdBroadcast() {
		Intent intent = new Intent();
		intent.setAction(removeAdAction);
		sendBroadcast(intent);
	}
}
