/*
 * The most recent SMS sent to a farmer; both fields start empty.
 */
package com.ixvoro.lyy_dnh.message;

public class LastSendSmsInfo {
    public LastSendSmsInfo() {
        SmsContent = "";
        SendTime = "";
    }

    ///
    /// 发送短信的内容
    ///
    public String SmsContent;
    ///
    /// 发送短信时间 格式：yyyy-MM-dd
    ///
    public String SendTime;
}
