/*
 * Result of an interface call: a success flag and a message, both strings that stay null until
 * set.
 */
package com.ixvoro.lyy_dnh.message;

/**
 * 接口返回值类
 */
public class MessageResponse {
    public String success;
    public String message;
}
