/*
 * Wraps insert, batch insert, delete, update and query on the database of the helper that
 * getInstance returns. Column names and values are passed as parallel arrays, and conditions are
 * built as "name=?" terms joined with " and ", with the values bound as arguments. Each method
 * opens the database, runs one operation and closes it again, so every call reopens it.
 */
package com.ixvoro.lyy_dnh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBTableUtil {
	private DBHelper sqLiteOpenHelper;
	private Context context;
	
	public DBTableUtil(Context context){
		this.context = context;
		// The helper is fixed here for the user current at construction; a later user change is
		// not seen by this object.
		sqLiteOpenHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * 增加一条数据
	 * @param tablename 表名
	 * @param tabname 字段名
	 * @param tabvalues 字段值
	 */
	public long add(String tablename,String[] tabname,String[] tabvalues){
		//打开数据库
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// tabname and tabvalues are parallel: a shorter tabvalues throws
		// ArrayIndexOutOfBoundsException, and extra values are ignored. The returned id is the new
		// row id, or -1 if the insert fails.
		for(int i=0;i<tabname.length;i++){
			values.put(tabname[i], tabvalues[i]);
		}
		//插入数据库
		long id = db.insert(tablename, null, values);
		//关闭数据库
		db.close();
		return id;
	}
	/**
	 * 批量上传值
	 * @param table_name
	 * @param tabvalues
	 */
	public void add_Fast( String table_name , List<ContentValues> tabvalues ){
		try{
			SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();

			db.beginTransaction();
			try{
				for(int i = 0; i<tabvalues.size();i++) {
					// insertOrThrow makes any failing row throw, so the finally block ends the
					// transaction without the success mark and every row of the batch is rolled
					// back; the caller only sees a printed stack trace.
					db.insertOrThrow(table_name, null, tabvalues.get(i));
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
				db.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 删除一组数据
	 * @param tablename 表名
	 * @param tabname 字段名
	 * @param tabvalues 字段值
	 */
	public int delete(String tablename,String[]  tabname,String[] tabvalues){
		//打开数据库
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		String whereClause = null;
		// For {"Userid","NHinfoid"} this builds "Userid=? and NHinfoid=?"; an empty array leaves
		// the clause null, and delete then removes every row. The result is the count of deleted
		// rows.
		for(int i=0;i<tabname.length;i++){
			if(i==0){
				whereClause = tabname[i]+"=?";
			}else{
				whereClause = whereClause+" and "+tabname[i]+"=?";
			}
		}
		//修改数据库数据
		int res = db.delete(tablename, whereClause, tabvalues);
		//关闭数据库
		db.close();
		return res;
	}
	
	/**
	 * 通过传值更新一组数据
	 * @param tablename 表名
	 * @param tabname 修改用的条件字段名
	 * @param tabvalues 修改用的条件字段值
	 * @param tabnamexg 被修改的字段名
	 * @param tabvaluesxg 被修改的新值
	 */
	public void update(String tablename,String[] tabname,String[] tabvalues,String[] tabnamexg,String[] tabvaluesxg){
		//打开数据库
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		for(int i=0;i<tabnamexg.length;i++){
			values.put(tabnamexg[i], tabvaluesxg[i]);
		}
		String whereClause = null;
		for(int i=0;i<tabname.length;i++){
			if(i==0){
				whereClause = tabname[i]+"=?";
			}else{
				whereClause = whereClause+" and "+tabname[i]+"=?";
			}
		}
		
		// An empty tabname leaves whereClause null, so every row receives the new values.
		db.update(tablename, values, whereClause, tabvalues);
		//关闭数据库
		db.close();
	}
	
	
	/**
	 * 通过传值查询一组数据，采用自然排序asc
	 * @param tablename 表名
	 * @param tabname 查询结果字段名
	 * @param cxtabname 查询用的条件字段名
	 * @param cxtabvalues 查询用的条件字段值
	 */
	public List<Map<String,String>> find(String tablename,String[]  tabname,String[] cxtabname,String[] cxtabvalues){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		try{
			//打开数据库
			SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
			//拼接sql语句
			String whereClause = null;
			// A null cxtabname means no filter, and cxtabvalues should then be null too.
			if(cxtabname!=null){
				for(int i=0;i<cxtabname.length;i++){
					if(i==0){
						whereClause = cxtabname[i]+"=?";
					}else{
						whereClause = whereClause+" and "+cxtabname[i]+"=?";
					}
				}
			}
		
			//排序字段
			String orderBy = "_id asc";
			
			//执行查询语句
			Cursor cursor = db.query(tablename,tabname,whereClause,cxtabvalues,null,null,orderBy);
			while(cursor.moveToNext()){
				Map<String,String> map = new HashMap<String,String>();
				for(int i=0;i<tabname.length;i++){
					// Each requested column must be in tabname, and SQL NULL cells come back as
					// null map values.
					map.put(tabname[i], cursor.getString(cursor.getColumnIndex(tabname[i])));
				}
				list.add(map);
			}
			cursor.close();
			//关闭数据库
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}





	/**
	 * 通过传入表名删除表中所有东西
	 */
	public boolean deleteTableByName(String TableName) {
		try {
			//打开数据库
			SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
			//删除表
			db.delete(TableName, null, null);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	
	
	
	
	
	
	
}
