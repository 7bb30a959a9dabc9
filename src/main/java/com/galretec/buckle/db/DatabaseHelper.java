/*
 * Keeps the app's local SQLite store: a user_info table of 35 text columns, each defaulting to an
 * empty string, and a search_history table keyed by an autoincrement wordID. SQLiteOpenHelper
 * calls onCreate when galretec.db does not yet exist, and onUpgrade when the stored version is
 * lower than VERSION_ID. The upgrade path drops both tables and reruns onCreate, so stored profile
 * data and search history are discarded whenever the version rises.
 */
package com.galretec.buckle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens galretec.db at VERSION_ID. onUpgrade rebuilds by calling onCreate, so onCreate is the
 * only place the table layout is defined.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// 数据库名称
	private static final String DB_NAME = "galretec.db";

	// 数据库版本号
	private static final int VERSION_ID = 4;

	/**
	 * Passing a null cursor factory gives the default cursors. The file is opened on the first
	 * getReadableDatabase or getWritableDatabase call, not here.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION_ID);
	}

	// 首次创建数据库时会调用此方法
	// 一般在此方法中执行创建表的SQL语句
	@Override
	public void onCreate(SQLiteDatabase db) {
		// With an empty-string default on every column, reading a column that was never written
		// returns an empty string rather than null.
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE table IF NOT EXISTS ").append("user_info") //user信息表
				.append("(").append("userpic").append(" TEXT DEFAULT '', ")
				.append("nickname").append(" TEXT DEFAULT '', ")
				.append("username").append(" TEXT DEFAULT '', ")
				.append("telephone").append(" TEXT DEFAULT '', ")
				.append("realname_status").append(" TEXT DEFAULT '', ")
				.append("realname").append(" TEXT DEFAULT '', ")
				.append("idcard").append(" TEXT DEFAULT '', ")
				.append("idcard_image1").append(" TEXT DEFAULT '', ")
				.append("idcard_image2").append(" TEXT DEFAULT '', ")
				.append("idcard_image3").append(" TEXT DEFAULT '', ")
				.append("idcard_image_val1").append(" TEXT DEFAULT '', ")
				.append("idcard_image_val2").append(" TEXT DEFAULT '', ")
				.append("idcard_image_val3").append(" TEXT DEFAULT '', ")
				.append("points").append(" TEXT DEFAULT '', ")
				.append("account_money").append(" TEXT DEFAULT '', ")
				.append("is_shoper").append(" TEXT DEFAULT '', ")
				.append("is_agent").append(" TEXT DEFAULT '', ")
				.append("paypass").append(" TEXT DEFAULT '', ")
				.append("agent_level").append(" TEXT DEFAULT '', ")
				.append("sex").append(" TEXT DEFAULT '', ")
				.append("birthday").append(" TEXT DEFAULT '', ")
				.append("province_id").append(" TEXT DEFAULT '', ")
				.append("city_id").append(" TEXT DEFAULT '', ")
				.append("country_id").append(" TEXT DEFAULT '', ")
				.append("weight").append(" TEXT DEFAULT '', ")
				.append("height").append(" TEXT DEFAULT '', ")
				.append("wechat_openid").append(" TEXT DEFAULT '', ")
				.append("qq_openid").append(" TEXT DEFAULT '', ")
				.append("send_msg_status").append(" TEXT DEFAULT '', ")
				.append("regdate").append(" TEXT DEFAULT '', ")
				.append("invite_code").append(" TEXT DEFAULT '', ")
				.append("no_secret_money").append(" TEXT DEFAULT '', ")
				.append("user_type").append(" TEXT DEFAULT '', ")
				.append("shoper_id").append(" TEXT DEFAULT '', ")
				.append("msg_count").append(" TEXT DEFAULT '')");
		db.execSQL(builder.toString());
		// Seeds one row with all 35 columns set to an empty string. Each run of onCreate adds this
		// row right after the table is created, so the table starts with that single row.
		ContentValues contentValues = new ContentValues();
		contentValues.put("userpic", "");
		contentValues.put("nickname", "");
		contentValues.put("username", "");
		contentValues.put("telephone", "");
		contentValues.put("realname_status", "");
		contentValues.put("realname", "");
		contentValues.put("idcard", "");
		contentValues.put("idcard_image1", "");
		contentValues.put("idcard_image2", "");
		contentValues.put("idcard_image3", "");
		contentValues.put("idcard_image_val1", "");
		contentValues.put("idcard_image_val2", "");
		contentValues.put("idcard_image_val3", "");
		contentValues.put("points", "");
		contentValues.put("account_money", "");
		contentValues.put("is_shoper", "");
		contentValues.put("is_agent", "");
		contentValues.put("paypass", "");
		contentValues.put("agent_level", "");
		contentValues.put("sex", "");
		contentValues.put("birthday", "");
		contentValues.put("province_id", "");
		contentValues.put("city_id", "");
		contentValues.put("country_id", "");
		contentValues.put("weight", "");
		contentValues.put("height", "");
		contentValues.put("wechat_openid", "");
		contentValues.put("qq_openid", "");
		contentValues.put("send_msg_status", "");
		contentValues.put("regdate", "");
		contentValues.put("invite_code", "");
		contentValues.put("no_secret_money", "");
		contentValues.put("user_type", "");
		contentValues.put("shoper_id", "");
		contentValues.put("msg_count", "");
		db.insert("user_info", null, contentValues);

		// AUTOINCREMENT makes SQLite hand out increasing wordID values that are not reused after
		// rows are deleted.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE table IF NOT EXISTS ").append("search_history") //搜索记录表
				.append("(")
				.append("wordID")
				.append(" integer primary key autoincrement ,")
				.append("keyWord")
				.append(" TEXT DEFAULT '', ")
				.append("updateTime")
				.append(" TEXT DEFAULT '')");
		db.execSQL(stringBuilder.toString());

	}

	// 数据库更新时会调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops must come first: otherwise the IF NOT EXISTS clauses keep the old layout, and
		// onCreate inserts a second seed row. Example: a device at version 3 opening a build with
		// VERSION_ID 4 gets onUpgrade(db, 3, 4) and ends with fresh, seeded tables.
		try {
			db.execSQL("drop table if exists user_info");
			db.execSQL("drop table if exists search_history");
			this.onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
