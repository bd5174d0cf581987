/*
 * The flag can only hold the refresh-user value, because the constructor is private and
 * refreshUserEvent is the only factory.
 */
package com.lannotor.video.peight.entity;

public class MessageEvent {

    private final String flag;

    private static final String flagRefreshUser = "refreshUser";

    private MessageEvent(String flag) {
        this.flag = flag;
    }

    public static MessageEvent refreshUserEvent(){
        return new MessageEvent(flagRefreshUser);
    }

    public boolean isRefreshUser(){
        return flag.equals(flagRefreshUser);
    }
}
