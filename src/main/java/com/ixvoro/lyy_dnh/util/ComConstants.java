/*
 * Defines the string keys under which the app saves its settings, plus the name of the preferences
 * file that holds them. CommonMethod_Share opens the file named by SHARE_LOGIN_TAG and reads or
 * writes entries by these keys, for example IndexPageInfo.
 */
package com.ixvoro.lyy_dnh.util;

/**
 * Each value is the exact string written to storage. Every constant except SHARE_LOGIN_TAG has a
 * value equal to its own field name, so renaming a field keeps saved data readable, while editing
 * a value orphans whatever was stored under the old string.
 */
public class ComConstants {

	public static final String MY_SHARE_DATA = "MY_SHARE_DATA";
	
	/**
	 * 用户名
	 */
	public static final String Login_Name="Login_Name";
	
	/**
	 * 用户密码
	 */
	public static final String Login_Pwd="Login_Pwd";
	
	/**
	 * 经销商/零售商       1 标识 经销商
	 */
	public static final String DNHCZ="DNHCZ";
	
	/**
	 * 服务器IP地址
	 */
	public static final String FWQ_IP="FWQ_IP";
	
	/**
	 * 服务器端口号
	 */
	public static final String FWQ_PORT="FWQ_PORT";

	/**
	 * 记住密码标识         true 标识 选中
	 */
	public static final String REMEMBER_PWD="REMEMBER_PWD";

	public static final String USER_NAME="USER_NAME";

	/**
	 * 请求接口名称
	 */
	public static final String HTTP_Name="HTTP_Name";

	/**
	 * 请求接口名称的标识   0标识 ftp  1标识 http
	 */
	public static final String HTTP_Name_Tag="HTTP_Name_Tag";

	/**
	 * 业务的ID
	 */
	public static final String WANGDIAN_ID="WANGDIAN_ID";

	/**
	 * 用户ID
	 */
	public static final String USER_ID="USER_ID";

	/**
	 * 位置信息
	 */
	public static final String LOCATION_INFO="LOCATION_INFO";

	/**
	 * 电话
	 */
	public static final String PHONE="PHONE";

	/**
	 * 店名
	 */
	public static final String SHOP_NAME="SHOP_NAME";

	/**
	 * 图片
	 */
	public static final String SHOP_PHOTO="SHOP_PHOTO";

	/**
	 * 数据库名称
	 */
	public static final String DBNAME="DBNAME";

	/**
	 * 账户ID
	 */
	public static final String ACCOUNT_ID="ACCOUNT_ID";

	/**
	 * 判断首页显示企业还是文章
	 */
	public static final String IndexPageInfo="IndexPageInfo";

	public static final String TBTXL="TBTXL";

	public static final String TBTXL_PHONE="TBTXL_PHONE";

	/**
	 * 零售商覆盖的区域
	 */
	public static final String COVERAREAS="COVERAREAS";
	/**
	 * 零售商主营产品
	 */
	public static final String MAINPRODUCT="MAINPRODUCT";
	/**
	 * 零售商年销售额
	 */
	public static final String ANNUALSALES="ANNUALSALES";
	/**
	 * 零售商复购率
	 */
	public static final String RCDJCZ="RCDJCZ";
	/**
	 *零售商是否需要下级需要下级 创建经销商
	 */
	public static final String IF_TO_XFC="IF_TO_XFC";
	/**
	 *零售商 下级创建 分公司部门
	 */
	public static final String GML_XSDW="GML_XSDW";

	/**
	 * This is a file name rather than an entry key: getFrShare and setToShare open the private
	 * preferences file with this name, so changing the string makes them start from an empty
	 * store.
	 */
	public static final String SHARE_LOGIN_TAG= "SHARE_LOGIN_TAG9";

	/**
	 * 首页图片更新时间
	 */
	public static final String HOMEPAGE_IMGTIME="HOMEPAGE_IMGTIME";

	/**
	 * 零售商factoryarea
	 */
	public static final String LSS_FGMJ="LSS_FGMJ";

	/**
	 * 零售商 LASTUPDATETIME 最后更新时间
	 */
	public static final String LASTUPDATETIME="LASTUPDATETIME";

}
