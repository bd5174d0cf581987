/*
 * Holds the base URL and two endpoint paths, relative to it, as constants.
 */
package com.lannotor.video.peight.entity;

public class ApiConfig {


    public static final String baseUrl = "http://203.0.113.10/m/";
    public static final String queryConfigByKey = "api/queryConfigByKey";
    public static final String getPolicy= "api/getPolicy";
}
