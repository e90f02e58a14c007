/*
 * A page of message-centre entries with the total count; result starts as an empty list.
 */
package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

// 消息中心列表

public class InfoCenterList {

    // "totalCounts"
    public int totalCounts;

    public List<InfoCenter> result;

    public InfoCenterList() {
        result = new ArrayList<InfoCenter>();
    }
}
