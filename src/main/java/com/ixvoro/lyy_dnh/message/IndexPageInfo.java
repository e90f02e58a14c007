/*
 * Home-page data: the top image, meeting summaries, retailer SMS sends, farmer and call
 * statistics, village marketing stats and yearly SMS quotas. Most counts are strings that start as
 * "0", while ranking and first-count start empty. Lists and the overall stat object are created in
 * the constructor, so they begin non-null and empty.
 */
package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

public class IndexPageInfo {
    /// 首页上面的大图片地址
    public String TopImgUrl;
    ///
    /// 大会小结地址列表
    ///
    public List<IndexPageBigMeeting> lstBigMeeting;
    ///
    /// 零售商发起短信数
    ///
    public List<RetailerSendSms> RetailerSendSmsList;
    ///
    /// 零售商总共发展的农民数量优惠券要用到
    ///
    public String Farmer_AllCount;
    ///
    /// 零售商在当前月份发展的农民数量优惠券要用到
    ///
    public String Farmer_CurrentMonthCount;
    ///
    /// 零售商发展的第一个最高亩数
    ///
    public String Farmer_TheFirstCount;
    ///
    /// 零售商农户当前排名
    ///
    public String Farmer_CurrentRanking;
    // 星
    public int Farmer_Star;


    ///
    /// 零售商总共发送短信数量(总体剩余的数量=Sms_AllCount - Sms_CurrentMonthCount - Sms_WaitAuditCount)
    ///
    public String Sms_AllCount;
    ///
    /// 零售商在当前月份发送短信数量
    ///
    public String Sms_CurrentMonthCount;
    ///
    /// 零售商等待平台审核通过的短信数
    ///
    public String Sms_WaitAuditCount;
    ///
    /// 零售商当前月份拨打电话人数
    ///
    public String Tel_CurrentMonth_UserCount;
    ///
    /// 零售商当前月份通话时长
    ///
    public String Tel_CurrentMonth_UsedTime;
    ///
    /// 零售商当前月份未拨打电话时长
    ///
    public String Tel_CurrentMonth_NotUsedTime;
    ///
    /// 零售商上个月拨打电话人数
    ///
    public String Tel_LastMonth_UserCount;
    ///
    /// 零售商上个月通话时长
    ///
    public String Tel_LastMonth_UsedTime;
    ///
    /// 零售商上个月未拨打电话时长
    ///
    public String Tel_LastMonth_NotUsedTime;

    ///
    /// 零售商农户大会营销情况统计(总共)
    ///
    public RetailerFarmerStat RetailerFarmerStatAll;
    ///
    /// 零售商农户大会营销情况统计(村种类拆分情况)
    ///
    public List<RetailerFarmerStat> lstRetailerFarmerStat;

    public int IsUseScanWLM;

    // 总的可发短信数
    public int Sms_CurrentYearAllSendCount;
    // 今年已发短信数
    public int Sms_CurrentYearSendedCount;
    // 今年剩余可发短信数
    public int Sms_CurrentYearCanSendCount;

    public IndexPageInfo() {

        TopImgUrl = "";
        lstBigMeeting = new ArrayList<IndexPageBigMeeting>();
        RetailerSendSmsList = new ArrayList<RetailerSendSms>();
        // Development counts start as "0", but Farmer_TheFirstCount and Farmer_CurrentRanking
        // below start empty, so a reader cannot treat all of these strings alike.
        Farmer_AllCount = "0";
        Farmer_CurrentMonthCount = "0";
        Farmer_TheFirstCount = "";
        Farmer_CurrentRanking = "";
        // These counts are strings, so they must be parsed before applying the remaining-count
        // formula: "100", "30" and "5" give 100 − 30 − 5 = 65.
        Sms_AllCount = "0";
        Sms_CurrentMonthCount = "0";
        Sms_WaitAuditCount = "0";
        Tel_CurrentMonth_UserCount = "0";
        Tel_CurrentMonth_UsedTime = "0";
        Tel_CurrentMonth_NotUsedTime = "0";
        Tel_LastMonth_UserCount = "0";
        Tel_LastMonth_UsedTime = "0";
        Tel_LastMonth_NotUsedTime = "0";
        // A blank totals object, so the overall summary exists even before any data is set.
        RetailerFarmerStatAll = new RetailerFarmerStat();
        lstRetailerFarmerStat = new ArrayList<RetailerFarmerStat>();
        IsUseScanWLM = 0;
        Farmer_Star = 0;
        // The yearly SMS quota fields are ints, unlike the string SMS counts above, and all start
        // at 0.
        Sms_CurrentYearAllSendCount = 0;
        Sms_CurrentYearSendedCount = 0;
        Sms_CurrentYearCanSendCount = 0;

    }

}
