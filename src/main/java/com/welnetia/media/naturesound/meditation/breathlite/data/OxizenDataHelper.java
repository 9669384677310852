/*
 * Names the SQLite database file, creates its three tables and publishes the table and column
 * names that CloudyData uses for every insert and query. Guide details point to a guide through
 * g_id and audio files point to a guide detail through d_id. That link is why DETAILS_GID and
 * FILES_DID share their column names with the other tables' keys.
 */
package com.welnetia.media.naturesound.meditation.breathlite.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OxizenDataHelper extends SQLiteOpenHelper {
	
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "oxizen_db";
	
	public static final String TB_GUIDES = "tb_guides";
	public static final String GUIDES_ID = "g_id";
	public static final String GUIDES_NAME = "g_name";
	public static final String GUIDES_DESC = "g_desc";
	public static final String GUIDES_ICON_URL = "g_icon_url";
	
	public static final String TB_GUIDE_DETAILS = "tb_guide_details";
	public static final String DETAILS_ID = "d_id";
	public static final String DETAILS_TITLE = "d_title";
	public static final String DETAILS_DESC = "d_desc";
	public static final String DETAILS_GID = "g_id";
	
	public static final String TB_AUDIO_FILES = "tb_audio_files";
	public static final String FILES_ID = "f_id";
	public static final String FILES_NAME = "f_name";
	public static final String FILES_SAVED_NAME = "f_saved_name";
	public static final String FILES_LINK = "f_link";
	public static final String FILES_DID = "d_id";
	
	/**
	 * The CREATE strings spell out table and column names literally, so renaming a constant above
	 * also needs the matching SQL changed. Each id is INTEGER PRIMARY KEY, so a second row with an
	 * existing id is refused.
	 */
	private static final String TB_GUIDES_CREATE = 
		"CREATE TABLE IF NOT EXISTS tb_guides (" +
			"g_id INTEGER PRIMARY KEY, " +
			"g_name TEXT, " +
			"g_desc TEXT, " +
			"g_icon_url TEXT" +
		");";
	
	private static final String TB_GUIDE_DETAILS_CREATE = 
		"CREATE TABLE IF NOT EXISTS tb_guide_details (" +
			"d_id INTEGER PRIMARY KEY, " +
			"d_title TEXT, " +
			"d_desc TEXT, " +
			"g_id INTEGER" +
		");";
	
	private static final String TB_AUDIO_FILES_CREATE = 
		"CREATE TABLE IF NOT EXISTS tb_audio_files (" +
			"f_id INTEGER PRIMARY KEY, " +
			"f_name TEXT, " +
			"f_saved_name TEXT, " +
			"f_link TEXT, " +
			"d_id INTEGER" +
		");";
	
	public OxizenDataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * SQLiteOpenHelper runs this only when the database file does not exist yet; IF NOT EXISTS
	 * makes a repeated run harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TB_GUIDES_CREATE);
		db.execSQL(TB_GUIDE_DETAILS_CREATE);
		db.execSQL(TB_AUDIO_FILES_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
