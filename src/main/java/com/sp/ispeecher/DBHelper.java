/*
 * Stores recall results, a date with correct and wrong counts, in one SQLite table capped near 60
 * rows. getNoteList loads every row in id order into a cached list and count. AddRecord inserts a
 * row and, once that cache exists, deletes the oldest cached row when the count passes 60.
 * mCurrentID follows the last id read or inserted, and UpdateLatest rewrites that row, so
 * getNoteList must run before trimming takes effect.
 */
package com.sp.ispeecher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sp.ispeecher.Static.RecallLog;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	private static String tableName = "log_table";
	private Context mContext = null;
	private static final int MAX = 60;
	private int mLength = 0;
	private int mCurrentID = -1;
	ArrayList<RecallLog> mLogList;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	public DBHelper(Context context, String name) {
		this(context, name, null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE ["
				+ tableName
				+ "] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, [date] TEXT, [correct] INTEGER, [wrong] INTEGER);";
		try {
			// Any table named diary is dropped when the database is first created; SQL errors are
			// logged, not thrown.
			db.execSQL("DROP TABLE IF EXISTS diary");
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("tag", "exception" + e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public ArrayList<RecallLog> getNoteList() {
		SQLiteDatabase db;
		db = this.getReadableDatabase();
		mLogList = new ArrayList<RecallLog>();
		mLength = 0;
		String sql = "SELECT" + " [_id]," + "[date]," + "[correct]," + "[wrong]" + " FROM [" + tableName
				+ "] ORDER BY [_id] ASC";
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			RecallLog log = new RecallLog();
			// Rows come in ascending id order, so this ends as the highest id; an empty table
			// leaves the earlier value.
			mCurrentID = cursor.getInt(0);
			log.nID = mCurrentID;
			log.sDate = cursor.getString(1);
			log.nCorrect = cursor.getInt(2);
			log.nWrong = cursor.getInt(3);
			mLogList.add(log);
			mLength++;
		}
		db.close();
		cursor.close();

		return mLogList;
	}

	public void AddRecord(SQLiteDatabase db, String sDate, int nCorrect, int nWrong)
	{
		ContentValues cont = new ContentValues();
		cont.put("date", sDate);
		cont.put("correct", nCorrect);
		cont.put("wrong", nWrong);
		// insert returns the new row id, or -1 when the insert fails.
		mCurrentID = (int) db.insert(tableName, null, cont);
		mLength++;
		if (mLogList != null){
			RecallLog added = new RecallLog();
			added.nID = mCurrentID;
			added.sDate = sDate;
			added.nCorrect = nCorrect;
			added.nWrong = nWrong;
			mLogList.add(added);
		}
		// Example: after loading 60 rows, one insert makes 61, so the lowest-id cached row is
		// deleted and the count returns to 60.
		if (mLength > MAX && mLogList != null){
			RecallLog log = mLogList.get(0);
			if (log != null){
				db.delete(tableName, "_id=?", new String[]{ "" + log.nID });
				mLogList.remove(0);
				mLength--;
			}
		}
	}
	
	public void AddRecord(String sDate, int nCorrect, int nWrong)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		AddRecord(db, sDate, nCorrect, nWrong);
		db.close();
	}
	
	public void DeleteByID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + tableName + " WHERE _id = " + id + ";";
		db.execSQL(sql);
		db.close();
	}

	public void UpdateLatest(int nCorrect, int nWrong)
	{
		// -1 means no row has been read or inserted yet, so nothing is updated.
		if (mCurrentID != -1){
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "UPDATE [" + tableName + "] SET [correct]='" + nCorrect 
					+ "',[wrong]='" + nWrong + "' where [_id] = " + mCurrentID + ";";
			db.execSQL(sql);
			db.close();
		}
	}

}
