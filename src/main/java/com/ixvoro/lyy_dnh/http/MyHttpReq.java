/*
 * Sends signed form POSTs to a server chosen from preference settings and turns the JSON reply
 * into a MessageResponse. The request fields are upper-cased, sorted by CommonClass.sortMap and
 * joined with a fixed key and a timestamp, and the MD5 of that string is sent as an extra "Sign"
 * field beside the original fields. The call runs synchronously on a single lazily built
 * OkHttpClient and blocks the calling thread. Timeouts, HTTP error codes and other exceptions are
 * reported as success "false" with a message rather than thrown.
 */
package com.ixvoro.lyy_dnh.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.lyy_dnh.Appli_Child;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.MD5Util;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyHttpReq {
	private static OkHttpClient okHttpClient = null;
	private static int connectTime = 15; //15秒
	public static final String Http_name_ydlt = "移动联通";
	public static final String Http_name_swdx = "省外电信";
	private static final String dianxin = "http://203.0.113.10:70";
	private static final String liantong = "http://203.0.113.20:70";

	/**
	 * 获取IP
	 */
	public static String getHttp_IP(){
		String IP = "";
		try{
			String httpname = CommonMethod_Share.getFrShare(Appli_Child.mContext,"HTTP_Name");
			// 设置了服务器地址时使用它
			String fwqip = CommonMethod_Share.getFrShare(Appli_Child.mContext, ComConstants.FWQ_IP);
			if(!TextUtils.isEmpty(fwqip)){
				IP = "http://"+fwqip+":"+CommonMethod_Share.getFrShare(Appli_Child.mContext, ComConstants.FWQ_PORT);
			}else if(TextUtils.isEmpty(httpname) || Http_name_ydlt.equals(httpname)){
				IP = liantong;
			}else{
				IP = dianxin;
			}
			Log.i("myhttp", httpname+"IP：-----"+IP);
		}catch (Exception e){
			e.printStackTrace();
			// Any failure while reading preferences falls back to the liantong base.
			IP = liantong;
		}
		return IP;
	}


    /**
     * http请求地址
     * 
     */
    public static String getHttp_URL(){
		String httpurl = "";
		try{
			 httpurl = getHttp_IP()+"/V4.4";			
		}catch(Exception e){
			e.printStackTrace();
			httpurl = liantong+"/V4.4";
		}
		Log.i("myhttp","地址：-----"+httpurl);
		return httpurl;
    }
    
    /** 
     * 获取OkHttpClient对象 创建  
     * @return okHttpClient 
     */  
    public synchronized static OkHttpClient getOkHttpClient(){  
        // Built once and shared; synchronized stops two threads from building separate clients. If
        // building throws, null is returned and the next call tries again.
        if(null == okHttpClient){ 
        	try{
	            // 设置超时
        		OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        		// Reads and writes may take 60 seconds, while connecting is limited to
        		// connectTime, which is 15 seconds.
        		ClientBuilder.readTimeout(60L, TimeUnit.SECONDS);
        		ClientBuilder.connectTimeout(connectTime, TimeUnit.SECONDS);
        		ClientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
        		okHttpClient = ClientBuilder.build();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }  
        return okHttpClient;  
    }
    
	public static MessageResponse GetReturnMsg(MessageRequest msgRequest,Context context) {
		MessageResponse msg=new MessageResponse();
		try {      
			 //拼接请求信息
			String data="";
			if(msgRequest.list.size()!=0){
	            //放入Map进行排序
	            Map<String, String> dataMap = new HashMap<>();
	            List<String> nameList = new ArrayList<>();
	            List<String> valueList = new ArrayList<>();

	            for (int i = 0; i <msgRequest.list.size(); i++) {
	                // Names are upper-cased for signing only, so two names differing only in case
	                // leave a single entry, with the later value.
	                dataMap.put(msgRequest.list.get(i).getName().toUpperCase(), msgRequest.list.get(i).getValue());
				}
				List<Map.Entry<String, String>> list = CommonClass.sortMap(dataMap);

	            for (Map.Entry<String, String> m : list) {
	                nameList.add(m.getKey());
					// A null value is signed as an empty string.
					if (m.getValue() == null) {
						valueList.add("");
					} else {
						valueList.add(m.getValue());
					}
	            }

				for(int i=0;i<nameList.size();i++){ //验证使用
					data += "&"+nameList.get(i)+"="+valueList.get(i);
				}
				// substring(1) drops the leading "&", so fields A=1 and B=2 give
				// "A=1&B=2&key=...&t=..." in sortMap's order.
				data=data.substring(1);
				data += "&key=SIGN_KEY_PLACEHOLDER";
				data += "&t=" + CommonClass.getDateTime0();
			}else{
				// With no fields, the signed string keeps its leading "&".
				data="&key=SIGN_KEY_PLACEHOLDER&t=" + CommonClass.getDateTime0();
			}

			// The digest is taken before Sign is added, so Sign is not part of its own input.
			String Sign = MD5Util.MD5(data);
			//写入日志
			Log.i("myhttp","上传数据----"+getHttp_URL()+"/json/"+msgRequest.operate);  

			// This changes the caller's request, so reusing the same object carries this Sign into
			// a later call's signed fields.
			msgRequest.add("Sign", Sign);//验签数据

			//拼接请求信息
			FormBody.Builder builder = new FormBody.Builder();
            for(int i=0;i<msgRequest.list.size();i++){ //真实使用
				// Fields are sent with their original-case names, not the upper-cased ones used
				// for signing.
				builder.add(msgRequest.list.get(i).getName(), msgRequest.list.get(i).getValue());
			}
			
			RequestBody body =builder.build();
			//请求处理
            Request request = new Request.Builder().url(getHttp_URL()+"/json/"+msgRequest.operate).post(body).build();
            // execute blocks until the reply arrives or a timeout fires.
            Response response = getOkHttpClient().newCall(request).execute();
            //根据返回解析结果
            if (response.isSuccessful()) {
            	String mString = response.body().string();
            	//写入日志
            	Log.i("myhttp","返回数据----"+msgRequest.operate+"-----"+mString); 
            	Gson gson=new Gson();   
            	msg=gson.fromJson(mString, MessageResponse.class);
			} else {
                String mString = response.body().string();
                // A non-2xx status gives a message that holds the status code and the body text.
                msg.success="false";
            	msg.message="访问网络错误，错误代码："+response.code()+"，"+mString;
			}
        } catch (Exception e) {     
            e.printStackTrace();  
            // Timeouts get a message asking the user to check the network or switch line; every
            // other exception reports its own message.
            if (e instanceof SocketTimeoutException) {  
            	msg.success="false";
            	msg.message="访问网络超时，请检查手机网络后重试！\n如连续超时，请到登录界面切换线路。";
            }else{
            	msg.success="false";
            	msg.message="访问网络错误，错误代码："+e.getMessage();
            }
        }   
        return msg;
	}

}
