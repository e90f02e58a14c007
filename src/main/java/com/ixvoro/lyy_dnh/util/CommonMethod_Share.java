/*
 * Keeps string settings in one private SharedPreferences file, encoding each value with DESUtil on
 * write and decoding it on read, and rebuilds the IndexPageInfo object from the JSON stored under
 * its key.
 */
package com.ixvoro.lyy_dnh.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoro.lyy_dnh.message.IndexPageInfo;

public class CommonMethod_Share {
	public static  String  getFrShare(Context context,String key){
		SharedPreferences Share=context.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		String value="";
		 String stored=Share.getString(key, "");	  
		 // A missing or empty entry returns "" without decoding; if decoding throws, the error is
		 // printed and "" is still returned.
		 if (stored!=null&&!stored.equals("")) {
			try {
				value=DESUtil.decode(stored);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return value;  
	}
	public static  boolean  setToShare(Context context,String key,String values){
		SharedPreferences Share=context.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		String encoded = "";
		// Null or empty input, or input whose encoding throws, is written as "", which getFrShare
		// then reads back as "".
		if (values!=null&&!values.equals("")) {
			try {
			 encoded=DESUtil.encode(values);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		SharedPreferences.Editor edit = Share.edit();
		return edit.putString(key, encoded).commit();
	}
	public static IndexPageInfo getIndexPageInfo(Context context){

		IndexPageInfo indexPageInfo = null;
			try {
				indexPageInfo = GsonUtil.GsonToBean(CommonMethod_Share.getFrShare(context, ComConstants.IndexPageInfo), IndexPageInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// If parsing throws or yields null, a fresh IndexPageInfo is returned, so callers never
		// get null.
		if(indexPageInfo==null)
		{
			indexPageInfo = new IndexPageInfo();
		}

		return indexPageInfo;
	}
}
