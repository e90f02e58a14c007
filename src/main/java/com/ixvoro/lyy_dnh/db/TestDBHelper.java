/*
 * Gives direct database access that builds a new DBHelper for every operation instead of using the
 * shared instance. Each operation calls opendb to get a writable database and closedb afterwards,
 * and the database is kept in a public field between those calls. query hands its cursor to a
 * callback and closes it once the callback returns.
 */
package com.ixvoro.lyy_dnh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoro.lyy_dnh.util.ShowDialog;

import java.util.List;

public class TestDBHelper {
	DBHelper dbhelper;
    public SQLiteDatabase sqlitedatabase ;
    Context context =null;
    
    public TestDBHelper(Context context){
    	this.context = context;
    }
    
    public void opendb(Context context){
    	   // The new helper takes the DBname last set on DBHelper, so it opens the current user's
    	   // file only if getInstance or class loading has already set it.
    	   dbhelper = new DBHelper(context);
           sqlitedatabase = dbhelper.getWritableDatabase();
    }
    public void closedb(Context context){
    	  // Requires opendb to have run; before that sqlitedatabase is null and this throws
    	  // NullPointerException.
    	  if(sqlitedatabase.isOpen()){
              sqlitedatabase.close();
          }
    }
    
    public void DB_insert( String table_name , List<ContentValues> tabvalues ){
    	try{
    		opendb(context);
        	sqlitedatabase.beginTransaction();
        	try{
        		for(int i = 0; i<tabvalues.size();i++) {
        			// Any failing row throws, so the transaction ends unmarked and the whole batch
        			// rolls back.
        			sqlitedatabase.insertOrThrow(table_name, null, tabvalues.get(i));
        		}
        		sqlitedatabase.setTransactionSuccessful();
        	}finally{
        		sqlitedatabase.endTransaction();
        		closedb(context);
        	}
        			        				
        }catch (Exception e) {    
    		e.printStackTrace();
    	} 
    	
    }
    
    public void insert(String table_name,String[] tabname,String[] tabvalues){
    	// A count mismatch inserts nothing and only shows a toast.
    	if(tabname.length==tabvalues.length){
	    	opendb(context);
	        ContentValues cValue = new ContentValues();
	        for(int i=0;i<tabname.length;i++){
	        	cValue.put(tabname[i],tabvalues[i]);
	        }
	        sqlitedatabase.insert(table_name, null, cValue);
	        closedb(context);
    	}else{
    		ShowDialog.showToast(context, "添加数据有误！");
    	}
    }
    
    public void  delete(String table_name,String whereClause,String[] whereArgs ){
    	opendb(context);
        try{	
          sqlitedatabase.delete(table_name,whereClause,whereArgs);
        }catch (Exception e) {
        	e.printStackTrace();
        }finally{
        	closedb(context);
        } 
    }
    public void update(String table_name,ContentValues contentValues,String whereClause,String[] whereArgs){
    	opendb(context);
        sqlitedatabase.update(table_name,contentValues,whereClause,whereArgs);
        closedb(context);
    }
    
    public void query(String table_name,String[] columns,String whereClause,String[] whereArgs,String pxtj,String cxfw,queryResult qResult ){
    	
    	opendb(context);
        Cursor cursor = null;
        try{ 
        	// The sort is always descending on the pxtj column, e.g. "_id" becomes "_id desc", and
        	// cxfw is passed as the row limit, e.g. "10".
        	cursor = sqlitedatabase.query(table_name,columns,whereClause,whereArgs,null,null,pxtj+" desc",cxfw);
        	// The cursor is valid only inside onResult, because it is closed right after the
        	// callback returns.
        	qResult.onResult(cursor); //接口方式返回查询的结果
        }catch (RuntimeException e) {
        	 e.printStackTrace();
        } finally {
        	 if (cursor != null) {
        		 cursor.close();
        	 }
        }
        closedb(context);
    }
    
    /**
     * Receives the open cursor from query; implementations must copy out what they need before
     * returning.
     */
    public interface queryResult{//接口方式返回查询的结果。
    	void onResult(Cursor cursor);
    }
    
}
