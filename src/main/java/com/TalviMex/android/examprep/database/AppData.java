/*
 * Builds and resets the app's local SQLite store. The constructor points Android's open helper at
 * one fixed file and schema version. On a fresh install the helper calls onCreate, which issues
 * one CREATE TABLE per table. When the stored version is lower, the helper calls onUpgrade, which
 * reads every user table name from sqlite_master, drops them all and calls onCreate again, so no
 * rows survive an upgrade. Most tables tie their rows to a user through a user_id text column, and
 * several keep raw JSON text beside category and level keys.
 */
package com.TalviMex.android.examprep.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalviMex.android.examprep.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Open helper for the file testanalysis.db. Callers reach the database through the inherited
 * getReadableDatabase or getWritableDatabase, and the first such call runs onCreate or onUpgrade
 * as needed.
 */
public class AppData extends SQLiteOpenHelper {
	Context context;
	public AppData(Context context, String name, String factory, int version) {
		// The name, factory and version arguments are ignored, because the file name and version
		// 25 are fixed here. Raising this number makes the next open on an existing install call
		// onUpgrade, which deletes every table and its rows.
		super(context, "testanalysis.db", null, 25);
		this.context = context;
	}
	/**
	 * The helper calls this only when the file has no schema yet (version 0), and onUpgrade calls
	 * it again. One test_json column is named by Constants.ENTERED_VIA_ANALYSIS, so renaming that
	 * constant changes the schema, and existing installs only get the new name after a version
	 * bump rebuilds the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS; onUpgrade drops all tables before calling this, so
		// the schema is always rebuilt from scratch. SQLite does not enforce sizes such as TEXT(1) or
		// INTEGER(11). LONG and DATETIME columns get NUMERIC affinity.
		String createTable[] = {

				"CREATE TABLE IF NOT EXISTS user_detail (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"user_name TEXT, " +
						"password TEXT, " +
						"device_id TEXT" +
						")",

				"CREATE TABLE IF NOT EXISTS All_Cat_table (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"cat_id TEXT, " +
						"cat_name TEXT, " +
						"pid TEXT, " +
						"pcat_name TEXT, " +
						"cat_status TEXT(1) DEFAULT 'N');",

				"CREATE TABLE IF NOT EXISTS test_json (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"test_id TEXT, " +
						"user_id TEXT, " +
						"test_name TEXT, " +
						"main_cat_id TEXT, " +
						"time TEXT, " +
						"totalquestions INTEGER, " +
						"isMock INTEGER, " +
						"language INTEGER, " +
						"test_started INTEGER, " +
						"time_to_resume_test LONG, " +
						Constants.ENTERED_VIA_ANALYSIS + " INTEGER, " +
						"Jsonstring TEXT) ",

				"CREATE TABLE IF NOT EXISTS test_info (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"testxmlid INTEGER, " +
						"test_id INTEGER, " +
						"test_name TEXT, " +
						"totalsections INTEGER, " +
						"totalquestions INTEGER, " +
						"totalscore INTEGER, " +
						"attempted INTEGER, " +
						"correct INTEGER, " +
						"score INTEGER, " +
						"stamptime DATETIME, " +
						"test_type INTEGER(5) DEFAULT 1, " +
						"rating TEXT, " +
						"comment TEXT, " +
						"ttakenId TEXT, " +
						"language TEXT, " +
						"DTflag TEXT(1) DEFAULT 'N', " +
						"test_attempted TEXT(1) DEFAULT 'N'" +
						")",

				"CREATE TABLE IF NOT EXISTS test_details (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"test_id INTEGER, " +
						"section_no INTEGER, " +
						"ques_type TEXT, " +
						"question_id TEXT, " +
						"answer_given TEXT, " +
						"correct TEXT, " +
						"result INTEGER, " +
						"time INTEGER, " +
						"DTflag TEXT(1) DEFAULT 'N');",


				"CREATE TABLE IF NOT EXISTS resume_test(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"test_id TEXT, " +
						"question_id TEXT, " +
						"answer_given TEXT, " +
						"language TEXT, " +
						"time INTEGER, " +
						"time_left INTEGER, " +
						"section_no INTEGER, " +
						"is_marked INTEGER)",

				"CREATE TABLE IF NOT EXISTS test_generator_table (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"cat_id TEXT, " +
						"tg_tree TEXT) ",

				"CREATE TABLE IF NOT EXISTS ttaken_table (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"ttakenId TEXT, " +
						"test_id TEXT) ",

				"CREATE TABLE IF NOT EXISTS plan_pricing_group_table (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"group_id TEXT, " +
						"group_name TEXT, " +
						"cat_id TEXT ) ",

				"CREATE TABLE IF NOT EXISTS resume_question (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"test_id TEXT, " +
						"ans_counter INTEGER, " +
						"section_counter INTEGER, " +
						"insection_counter INTEGER, " +
						"user_id TEXT ) ",

				"CREATE TABLE IF NOT EXISTS question_not_visited (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"test_id TEXT, " +
						"question_id INTEGER, " +
						"section_no INTEGER, " +
						"ans_counter INTEGER, " +
						"user_id TEXT," +
						"cat_id TEXT ) ",

				"CREATE TABLE IF NOT EXISTS test_list (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"test_id TEXT, " +
						"test_name TEXT, " +
						"category TEXT, " +
						"cat_id TEXT, " +
						"subcategory TEXT, " +
						"subcat_id TEXT, " +
						"test_type INTEGER, " +
						"file_name TEXT, " +
						"position INTEGER)",

				"CREATE TABLE IF NOT EXISTS sectional_timing (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"test_id TEXT, " +
						"user_id TEXT," +
						"section_no INTEGER, " +
						"time_to_resume_test LONG ) ",

				"CREATE TABLE IF NOT EXISTS cache_table (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"cache_date DATETIME, " +
						"cache_expiry INTEGER, " +
						"cache_type TEXT, " +
						"cache_data TEXT )",

				"CREATE TABLE IF NOT EXISTS video_list_service (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"exam_level_id TEXT, " +
						"sub_id TEXT, " +
						"topic_id TEXT, " +
						"json TEXT )",

				"CREATE TABLE IF NOT EXISTS exam_level_topic_service (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"exam_level_id TEXT, " +
						"sub_id TEXT, " +
						"json TEXT )",

				"CREATE TABLE IF NOT EXISTS exam_level_service (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"json TEXT )",

				"CREATE TABLE IF NOT EXISTS exam_sub_level_service (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"exam_level_id TEXT, " +
						"json TEXT, " +
						"free_tests TEXT )",

				"CREATE TABLE IF NOT EXISTS schdule_topic_service (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"exam_level_id TEXT, " +
						"sub_id TEXT, " +
						"json TEXT )",

				"CREATE TABLE IF NOT EXISTS test_list_service (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"exam_level_id TEXT, " +
						"sub_id TEXT, " +
						"topic_id TEXT, " +
						"json TEXT )",

				"CREATE TABLE IF NOT EXISTS pdf_list_service (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"exam_level_id TEXT, " +
						"sub_id TEXT, " +
						"topic_id TEXT, " +
						"json TEXT )",

				"CREATE TABLE IF NOT EXISTS is_analysis (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"cat_id TEXT, " +
						"test_id TEXT, " +
						"ttaken TEXT )",

				"CREATE TABLE IF NOT EXISTS online_test (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"user_id TEXT, " +
						"extra_data TEXT )"};

		// Each statement goes through its own execSQL call, in array order. The helper wraps
		// onCreate in a transaction, so if any statement throws, the tables created before it are
		// rolled back and the version is not stored, and the next open tries again.
		for (String aCreateTable : createTable) {
			db.execSQL(aCreateTable);
		}


		// This array holds one CREATE TABLE, for Notifications. It runs after the main tables.
		String notificationTables[] = {
				"CREATE TABLE IF NOT EXISTS Notifications (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"nid INTEGER(11), " +
						"title TEXT, " +
						"message TEXT, " +
						"url TEXT, " +
						"date DATETIME, " +
						"type INTEGER(3), " +
						"status INTEGER(1) DEFAULT 1, " +
						"user_id TEXT)"};
		// Notifications is created in the same transaction, after the main tables. Its rows carry
		// their own user_id, and status becomes 1 when an insert leaves it out.
		for (String notificationTable : notificationTables) {
			db.execSQL(notificationTable);
		}

	}

	/**
	 * oldVersion and newVersion are not read, so any upgrade, from any version, wipes every table.
	 * The query skips internal names matching sqlite_% (such as sqlite_sequence, which
	 * AUTOINCREMENT keeps) and android_metadata, which Android uses to store the locale.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped on the handle passed in, then the schema is rebuilt by onCreate
		// on that same handle.
		Cursor c = db.rawQuery( "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null );
		// Names are collected into a list and the cursor is closed before any DROP runs, so
		// sqlite_master is not being read while the drops change it.
		List<String> tables = new ArrayList<String>();
		try {
			while ( c.moveToNext() ) {
				tables.add( c.getString( 0 ) );
			}
		} finally {
			c.close();
		}
		for ( String table : tables ) {
			// Each name is wrapped in double quotes, so a table whose name is a keyword or
			// contains spaces still drops.
			db.execSQL( "DROP TABLE IF EXISTS \"" + table + "\"" );
		}
		// Recreating on the same handle keeps the drops and the creates inside the one upgrade
		// transaction the helper opened, so if onCreate throws, the drops are rolled back too.
		onCreate( db );
	}


}
