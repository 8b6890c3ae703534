package com.calnelor.wallpaper.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Copies until the end of the input; the caller closes both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		output.flush();
	}

	/**
	 * Deletes every file and folder under the path; the folder itself stays.
	 */
	public static void deleteAllFiles(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteAllFiles(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * The heap the system grants this app, in bytes.
	 */
	public static long getHeapSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass() * 1024L * 1024L;
	}
}
