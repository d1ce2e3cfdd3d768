/*
 * Static helpers for bitmap tiling, timestamped media file names and SQLite access. getDB opens
 * xmwdb.db through DatabaseHelper, and select, insertOrUpdate and delete each open their own
 * connection through it and close it before returning. Exceptions are printed and swallowed, so
 * callers get an empty or partial list, or no effect, instead of an error.
 */
package com.zyq.ttky.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class dbHelper {
	   public static Bitmap createRepeater(int targetWidth, Bitmap bmp)
	   {
	    Bitmap targetBitmap = null;
	    try {
	     // Ceiling division gives the tile count: a target of 250 with a 100-wide source gives
	     // (250 + 99) / 100 = 3 tiles drawn at x 0, 100 and 200, the last one clipped.
	     int repeaterWidth = (targetWidth + bmp.getWidth() - 1)
	       / bmp.getWidth();
	     targetBitmap = Bitmap.createBitmap(targetWidth, bmp.getHeight(),
	       Bitmap.Config.ARGB_8888);
	     Canvas canvas = new Canvas(targetBitmap);

	     for (int idx = 0; idx < repeaterWidth; idx++) {
	      canvas.drawBitmap(bmp, idx * bmp.getWidth(), 0, null);
	     }

	    } catch (Exception e) {
	     e.printStackTrace();
	    }
	    return targetBitmap;
	   }
	
    public static String getAmrName()
    {
	    // Names depend on versionHelper.strUserId and the current millisecond, so two calls in the
	    // same millisecond return the same name.
	    return "android" + versionHelper.strUserId
	    					             + System.currentTimeMillis() + ".amr";
    }
    
    public static String getPicName()
    {
	    return "android" + versionHelper.strUserId
	    					             + System.currentTimeMillis() + ".jpg";
    }
 
	public static SQLiteDatabase getDB(Context context, String rorw)
	{
		SQLiteDatabase db = null;
        String databaseFilename="xmwdb.db";
        int version=1;
		Context context_db = context.getApplicationContext();
        DatabaseHelper dbHelper=new DatabaseHelper(context_db,
        		                           databaseFilename,null,version);
        
		// Only "r" and "w" open the database; any other mode returns null.
		if (rorw.equals("r"))
		{
			db = dbHelper.getReadableDatabase();
		}
		else if (rorw.equals("w"))
		{
			db = dbHelper.getWritableDatabase();
		}
		
		return db;
	}
	
	public static List<List<String>> select(Context context, 
			 String sql, String[] selectionArgs)
	{
		List<List<String>> list = new ArrayList<List<String>>();
		
		SQLiteDatabase dbDatabase = null;
		try {
			dbDatabase = getDB(context.getApplicationContext(), "r");
			Cursor cursor = dbDatabase.rawQuery(sql, selectionArgs);
			// Each row becomes a list of column strings in cursor column order.
			while (cursor.moveToNext())
			{
				List<String> itemList = new ArrayList<String>();
					for(int i=0;i<cursor.getColumnCount();i++)
					{
						itemList.add(cursor.getString(i));
					}
				list.add(itemList);
			}
			cursor.close();
		} catch (Exception e) {
			// After an exception the rows read so far are still returned.
			e.printStackTrace();
		}
		dbDatabase.close();
		return list;
	}
	
	public static void insertOrUpdate(Context context, String sql, String[] selectionArgs)
	{
		SQLiteDatabase dbDatabase = null;
		try {
			dbDatabase = getDB(context, "w");
			dbDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbDatabase.close();
	}

	public static void delete(Context context, String sql, String[] selectionArgs)
	{
		SQLiteDatabase dbDatabase = null;
		try {
			dbDatabase = getDB(context, "w");
			// A null argument array is replaced by an empty one so execSQL gets a non-null bind
			// array.
			if (selectionArgs == null)
			{
				dbDatabase.execSQL(sql, new Object[0]);
			}else {
				dbDatabase.execSQL(sql, selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbDatabase.close();
	}
}
