/*
 * Holds a status code, a message and an obj whose privContent field carries text, plus three
 * status code constants.
 */
package com.lannotor.video.peight.entity;

public class PolicyModel {
    
        public int code;
        public String msg;
        public Obj obj;

        public static class Obj {
                public String privContent;
        }
        public final static int SUCCESSCODE = 200;
        public final static int USEREXISTCODE = 1;
        public final static int ERRORCODE = 0;
}
