/*
 * Opens a per-user SQLite database named "DNH_Data" plus the user id from shared preferences, and
 * creates its single table the first time the file is created. getInstance re-reads the user id on
 * every call and keeps one cached helper, replacing it whenever the computed name differs from the
 * cached helper's database name. The constructor reads the static DBname, so that field must hold
 * the wanted name before construction.
 */
package com.ixvoro.lyy_dnh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixvoro.lyy_dnh.Appli_Child;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Read once when the class loads, through the application context; getInstance overwrites it
	 * on every call.
	 */
	public static String userid = CommonMethod_Share.getFrShare(Appli_Child.getContext(), "USER_ID");
	public static String DBname = "DNH_Data"+DBHelper.userid;
	public static final int DBversion = 1;


	private static DBHelper instance = null;
	//定义表
	public static final String Dnh_DBtable = "Dnh_DBtable";
	//定义字段
	public static final String[] Dnh_DBtabname = {
		"Userid",			//id
		"NHinfoid",
		"syncData"  //同步历史数据
	};

	public static DBHelper getInstance(Context context){
		userid = CommonMethod_Share.getFrShare(context, "USER_ID");
		DBname = "DNH_Data"+userid;
		// A new user id gives a new file name, e.g. user "7" needs "DNH_Data7", so a helper still
		// bound to another user's file is replaced rather than reused.
		if(instance==null || !DBname.equals( instance.getDatabaseName())){
			instance = new DBHelper(context);
		}
		Log.i("mylog", "DBname----------"+DBname);
		return instance;
	}

	public DBHelper(Context context) {
		// Uses whatever DBname was last set, so calling this constructor directly opens the file
		// of the most recent getInstance or class-load user.
		super(context, DBname, null, DBversion);//生成数据库对象

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("mylog", "DB----------onCreate");
		initDBTab(db);//建立表
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("mylog", "DB----------onUpgrade:"+oldVersion+"vs"+newVersion);
		// With DBversion at 1 this runs only after the version is raised, and since the statement
		// uses "if not exists", an existing table keeps its old columns.
		if(newVersion>oldVersion){
			initDBTab(db);
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

	}

	//-----自定义方法---------
	private void initDBTab(SQLiteDatabase db){//创建数据库表
		Map<String,String[]> dnhTabinfo = new HashMap<String, String[]>();
		dnhTabinfo.put(Dnh_DBtable, Dnh_DBtabname);

		Iterator<Entry<String, String[]>> iter = dnhTabinfo.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String[]> entry = iter.next();
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists ");
			sql.append(entry.getKey());
			// Columns are declared without types, giving for example "create table if not exists
			// Dnh_DBtable (_id integer primary key autoincrement,Userid,NHinfoid,syncData)".
			sql.append(" (_id integer primary key autoincrement,");
			for(int i=0;i<entry.getValue().length;i++){
				sql.append(entry.getValue()[i]);
				if(i<entry.getValue().length-1){
					sql.append(",");
				}
			}
			sql.append(")");
			db.execSQL(sql.toString());
		}

	}
}
