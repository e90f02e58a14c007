/*
 * Login result for a retailer: account and outlet IDs, shop profile, last login time, password,
 * and the client-update fields (URL, log, level and top-image interval). The constructor sets
 * every string empty except IndexPageTopImgChangeTime, which defaults to "5", and
 * NewVersionUpdateLeve, which defaults to "0".
 */
package com.ixvoro.lyy_dnh.message;

/**
 * DoBusiness返回值信息类
 *
 */
public class RetailerLoginUserInfo {
    // 大账号ID：此ID是零售商登陆时使用的登陆账号主键ID(AccountID)
    public String AccountID;
    // 网点ID(零售商都是转增网点的,一个零售商对应一个网点),WangDianID用来跟服务器网点关联
    public String ID;
    // 每个零售商对应一个网点的ID，使用网点的ID作为数据单着的键值
    public String WangDianID;
    // 联系电话
    public String Tel;
    // 零售店名
    public String ShopName;
    // 联系人名称
    public String Name;
    // 门店照片(和个人照片共用一个图片)
    public String ShopPhoto;
    // 地址
    public String Location;
    // 详细地址
    public String LocationInfo;
    // 主销产品: 多个产品用逗号分隔
    public String TheMainProduct;
    // 覆盖区域
    public String CoverAreas;
    // 年销售额
    public String AnnualSales;
    // 主要种植作物
    public String TheMainCrop;
    // 最后更新日期
    public String LastUpdateTime;
    // 更新人
    public String LastUpdateUser;
    // 最后登陆时间 格式：yyyy-MM-dd HH:mm:ss
    public String LastLoginTime;
    // 密码
    public String Password;
    // 最新的客户自动发布网址获取的祥细网址
    public String NewVersionUrl;
    // 最新的客户自动发布网址获取的更新日志信息
    public String NewVersionInfo;
    // App首页顶部大图片一分钟切换的时间(获取最新的客户端版本返回里面有一个这个时间,单位是秒,默认为5秒)
    public String IndexPageTopImgChangeTime;
    // 0不强制更新(该值为1时,NewVersionUrl才有值,才会做更新程序);1强制升级;2提醒升级
    public String NewVersionUpdateLeve;

    public RetailerLoginUserInfo() {
        AccountID = "";
        ID = "";
        WangDianID = "";
        Tel = "";
        ShopName = "";
        Name = "";
        ShopPhoto = "";
        Location = "";
        LocationInfo = "";
        TheMainProduct = "";
        CoverAreas = "";
        AnnualSales = "";
        TheMainCrop = "";
        LastUpdateTime = "";
        LastUpdateUser = "";
        Password = "";
        LastLoginTime = "";
        NewVersionUrl = "";
        NewVersionInfo = "";
        // Stored as text rather than a number, so "5" here is the string form of the 5-second
        // default.
        IndexPageTopImgChangeTime = "5";
        NewVersionUpdateLeve = "0";
    }
}
