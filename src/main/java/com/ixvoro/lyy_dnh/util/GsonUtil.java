package com.ixvoro.lyy_dnh.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson 工具类：全应用共用一个 Gson 实例，对象与 JSON 互转。
 * 同一对象每次转出的 JSON 字节相同（农户列表摘要依赖这一点）。
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	private GsonUtil() {
	}

	/**
	 * 对象转成 JSON 字符串
	 */
	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	/**
	 * JSON 字符串转成对象，null 进 null 出
	 */
	public static <T> T GsonToBean(String gsonString, Class<T> cls) {
		return gson.fromJson(gsonString, cls);
	}

	/**
	 * JSON 数组转成 List，元素是真正的 cls 对象，返回的 List 可以修改；空文本（如未保存的设置）得到空 List
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> GsonToList(String gsonString, Class<T> cls) {
		List<T> list = (List<T>) gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
		return list == null ? new ArrayList<T>() : list;
	}

	/**
	 * JSON 对象转成 Map（键、值都是字符串），null 进 null 出
	 */
	public static Map<String, String> GsonToMaps(String gsonString) {
		return gson.fromJson(gsonString, new TypeToken<Map<String, String>>() {
		}.getType());
	}
}
