/*
 * Exposes the SUCAI_DB table through content URIs under a single authority. getType maps the
 * collection URI and the numeric item URI to their MIME types. update on the collection URI passes
 * the call to the SucaiDbUtil singleton, which writes the table and notifies SUCAI_CONTENT_URI.
 * The singleton is fetched in onCreate, so update depends on onCreate having run first.
 */
package com.calnelor.wallpaper.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.calnelor.wallpaper.database.SucaiDbUtil;

public class DownloadContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.calnelor.wallpaper.download";
	public static final Uri SUCAI_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/sucai");
	public static final Uri DOWNLOAD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/downloadmaganger");
	public static final String SUCAI_TYPE = "vnd.android.cursor.dir/sucai";
	public static final String SUCAI_TYPE_ITEM = "vnd.android.cursor.item/sucai";
	public static final String DOWNLOAD_TYPE = "vnd.android.cursor.dir/downloadmaganger";
	public static final String DOWNLOAD_TYPE_ITEM = "vnd.android.cursor.item/downloadmaganger";
	public static final String INSERT_START_URI = "start";
	public static final String INSERT_FINISH_URI = "finish";

	public SucaiDbUtil sucaidbUtil;

	public static final int SUCAI = 1;
	public static final int SUCAI_ID = 2;

	public static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "sucai", SUCAI);
		uriMatcher.addURI(AUTHORITY, "sucai/#", SUCAI_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// An unmatched URI throws IllegalArgumentException instead of returning null.
		switch (uriMatcher.match(uri)) {
		case SUCAI:
			return SUCAI_TYPE;
		case SUCAI_ID:
			return SUCAI_TYPE_ITEM;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		sucaidbUtil = SucaiDbUtil.getInstance(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case SUCAI:
			break;
		case SUCAI_ID:
			break;

		default:
			break;
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int value = 0;
		// Only the collection URI writes anything; a SUCAI_ID URI or any other URI returns 0 and
		// leaves the table untouched. updateData requires values to carry DOWNLOADSTATE.
		switch (uriMatcher.match(uri)) {
		case SUCAI:
			value = sucaidbUtil.updateData(uri, values, selection,
					selectionArgs);
			break;
		default:
			break;
		}
		return value;
	}
}
