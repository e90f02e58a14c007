package com.ixvoro.lyy_dnh.message;

// 消息中心

public class InfoCenter {

    // "AddTime": yyyy-MM-dd HH:mm:ss
    public String AddTime;

    // "Content"
    public String Content;

    // "ID"
    public String ID;

    // "IsRead"
    public int IsRead;

    // "Title"
    public String Title;

    /**
     * Nothing is set, so the strings stay null and IsRead is 0 until filled.
     */
    public InfoCenter() {
    }
}
