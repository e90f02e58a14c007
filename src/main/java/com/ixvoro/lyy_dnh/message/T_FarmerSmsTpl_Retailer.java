package com.ixvoro.lyy_dnh.message;

//发送给零售商的短信模板
public class T_FarmerSmsTpl_Retailer {
    //内部编号
    public int ID;

    //零售商账户ID 1
    public int UserID = 0;
    //用户类型 1：零售商
    public String UserType = "1";

    //短信模板内容
    public String TplContent;

    //添加时间
    public String AddTime;

}
