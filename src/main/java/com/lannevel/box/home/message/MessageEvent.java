/*
 * Event object holding a numeric code, default -1, and an optional string value set by the
 * two-argument constructor.
 */
package com.lannevel.box.home.message;

public class MessageEvent {
    public static final int CHANGE_TAB_CODE=2;
    public int messageCode=-1;
    public String value;
    public MessageEvent(int messageCode)
    {
        this.messageCode=messageCode;
    }
    public MessageEvent(int messageCode,String value)
    {
        this.messageCode=messageCode;
        this.value=value;
    }
}
