package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

/**
 * 天气设置的存储. One table with one row: insert writes the given columns into that row and
 * creates it the first time. Every value is kept as text.
 */
public final class MyProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.evrotia.goscreenlock.theme.camo.weather.provider/weather");
	// 1 state, 2 last request time, 3 city id, 4 city name, 5 province, 6 country,
	// 7 location label, 8 retry flag
	public static final String[] COLUMNS = { "_id", "state", "update_time", "city_id",
			"city_name", "province", "country", "location_label", "retry_flag" };
	private static final String TABLE = "weather";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "weather.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMNS[0]
						+ " INTEGER PRIMARY KEY, " + String.join(" TEXT, ",
								Arrays.copyOfRange(COLUMNS, 1, COLUMNS.length)) + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, COLUMNS[0]);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The columns have TEXT affinity, so SQLite keeps every value as text.
		ContentValues row = new ContentValues(values);
		if (db.update(TABLE, row, null, null) == 0) {
			row.put(COLUMNS[0], 1);
			db.insert(TABLE, null, row);
		}
		return CONTENT_URI;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
