/*
 * A request made of an operation name and an ordered list of name/value pairs. add appends a new
 * BasicNameValuePair each time, so a repeated name becomes a repeated entry rather than replacing
 * the earlier one.
 */
package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageRequest {
    public String operate;
    public List<NameValuePair> list;

    public MessageRequest(String operate) {
        this.operate = operate;
        this.list = new ArrayList<NameValuePair>();
    }

    public void add(String name, String value) {
        list.add(new BasicNameValuePair(name, value));
    }
}
