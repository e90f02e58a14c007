/*
 * Title and ID of one meeting-summary entry, both empty by default.
 */
package com.ixvoro.lyy_dnh.message;

public class IndexPageBigMeeting {
    public String BigMeetingTitle;
    public String BigMeetingID;

    public IndexPageBigMeeting() {

        BigMeetingTitle = "";
        BigMeetingID = "";
    }
}
