/*
 * Creates the app's SQLite schema through SQLiteOpenHelper: two tables built when the database is
 * first created.
 */
package com.zyq.ttky.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Called by SQLiteOpenHelper only when the database file does not exist yet, so later changes
	 * to these statements do not reach existing installs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each row has an autoincrement _id, a name, a path, two short text fields and a userid.
		String tb_yycgx = "create table xmw_yycgxlist(_id integer primary key autoincrement,yyname varchar(200),yylujing varchar(200),yysj varchar(30),yysc varchar(30),userid varchar(30))";
		db.execSQL(tb_yycgx);

		// Each contact row stores a username, userid, an image path or URL string and a real name.
		String tb_lxrtximg = "create table xmw_lxrtximg(_id integer primary key autoincrement,username varchar(200),userid varchar(30),tximg varchar(200),realname varchar(200))";
		db.execSQL(tb_lxrtximg);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
