/*
 * A pushed message with title, content, send time, URL and ID, all strings that start empty.
 */
package com.ixvoro.lyy_dnh.message;

public class PushMessage {

    public String MsgTitle;
    public String MsgContent;
    public String MsgSendTime;
    public String MsgUrl;
    public String MsgId;

    public PushMessage() {
        MsgTitle = "";
        MsgContent = "";
        MsgSendTime = "";
        MsgUrl = "";
        MsgId = "";
    }
}
