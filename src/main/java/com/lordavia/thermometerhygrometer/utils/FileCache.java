/*
 * Keeps text in the app cache directory with a 30-minute lifetime. writeCache stores an expiry
 * time on the first line, followed by the text. readCache returns the text only while that time is
 * still ahead. readStream reads a whole stream into a string.
 */
package com.lordavia.thermometerhygrometer.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileCache {
	
	public static String readCache(Context context, String file) {
		// 验证本地是否有数据
		File cacheFile = new File(context.getCacheDir(), file);
		if (!cacheFile.exists()) {
			return null;
		}
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(cacheFile));
			// On an empty file readLine returns null and parseLong throws. That, a non-numeric
			// first line, or a past expiry time all end in a null result.
			String line = reader.readLine();// 读出时间
			long time = Long.parseLong(line);
			// 验证是否过期
			if (System.currentTimeMillis() < time) {
				StringBuffer sb = new StringBuffer();
				String temp;
				// readLine strips line breaks, so a multi-line payload comes back joined with no
				// separator.
				while ((temp = reader.readLine()) != null) {
					sb.append(temp);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean writeCache(Context context, String results, String file) {
		// 30 * 60 * 1000 = 1,800,000 ms, so an entry written at time T reads back until T plus 30
		// minutes.
		long time = System.currentTimeMillis() + 30 * 60 * 1000;
		File cacheFile = new File(context.getCacheDir(), file);
		FileWriter writer = null;
		try {
			// Overwrites any existing entry of the same name.
			writer = new FileWriter(cacheFile);
			writer.write(time + "\n");
			writer.write(results);
			writer.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static String readStream(InputStream inputStream) {
		byte[] buffer = new byte[1024];
		int len;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// Decodes with the platform default charset and leaves the stream open for the caller
			// to close.
			return new String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
