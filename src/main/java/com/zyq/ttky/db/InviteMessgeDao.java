/*
 * Keeps invitation entries in the local xmw_invitemsg table. The constructor creates the table if
 * it is absent, and deleteMessage removes every row for a user name. Each call opens its own
 * writable database and closes it before returning.
 */
package com.zyq.ttky.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zyq.ttky.tools.dbHelper;

/**
 * 好友邀请消息的存储（本地数据库xmw_invitemsg表）
 */
public class InviteMessgeDao {
	private Context context;

	public InviteMessgeDao(Context context) {
		this.context = context;
		SQLiteDatabase db = dbHelper.getDB(context, "w");
		db.execSQL("create table if not exists xmw_invitemsg(_id integer primary key autoincrement,username varchar(200))");
		db.close();
	}

	/** 删除该用户的邀请消息 */
	public void deleteMessage(String username) {
		SQLiteDatabase db = dbHelper.getDB(context, "w");
		db.delete("xmw_invitemsg", "username=?", new String[] { username });
		db.close();
	}
}
