/*
 * One SMS send by a retailer: name, content, recipient count and time, all strings that start
 * empty.
 */
package com.ixvoro.lyy_dnh.message;

public class RetailerSendSms {
    public String RetailerName;
    public String MsgContent;
    public String SendToUserCount;
    public String AddTime;

    public RetailerSendSms() {

        RetailerName = "";
        MsgContent = "";
        SendToUserCount = "";
        AddTime = "";
    }
}
