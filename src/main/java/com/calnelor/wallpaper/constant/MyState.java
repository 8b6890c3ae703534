/*
 * Status codes: FAILED and DOWNLOADING share 0, and SUCCESS and DOWNLOADED share 1, so the context
 * decides what a value means.
 */
package com.calnelor.wallpaper.constant;

public class MyState {

	public static final int FAILED = 0;
	
	public static final int NOT_DOWNLOAD = -1;
	public static final int DOWNLOADING = 0;
	public static final int WAITING = 2;
	public static final int DOWNLOADED = 1;
	public static final int SUCCESS = 1;
}
