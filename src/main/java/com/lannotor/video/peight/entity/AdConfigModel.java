/*
 * Holds a status code, a message, a string-to-string map and two integer values, closeAd and
 * vacation, through plain getters and setters. The three constants name the status code values
 * 200, 1 and 0 for comparison with code.
 */
package com.lannotor.video.peight.entity;

import java.util.Map;

public class AdConfigModel {

    public final static int SUCCESSCODE = 200;
    public final static int USEREXISTCODE = 1;
    public final static int ERRORCODE = 0;

    private int code;
    private String msg;
    /**
     * obj stays null until setObj is called, so callers must check it before reading any key.
     */
    private Map<String, String> obj;
    private int closeAd;
    private int vacation;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
