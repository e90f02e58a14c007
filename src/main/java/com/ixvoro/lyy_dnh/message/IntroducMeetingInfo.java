/*
 * A meeting entry with a numeric ID and text type, name, address and time; defaults are 0 and
 * empty strings.
 */
package com.ixvoro.lyy_dnh.message;

public class IntroducMeetingInfo {
    public int ID;
    public String MeetingType;
    public String MeetingName;
    public String MeetingAddr;
    public String MeetingTime;

    public IntroducMeetingInfo() {
        ID = 0;
        MeetingType = "";
        MeetingName = "";
        MeetingAddr = "";
        MeetingTime = "";
    }

}
