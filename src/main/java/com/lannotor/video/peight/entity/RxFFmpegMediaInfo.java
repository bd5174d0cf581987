/*
 * Reads a file's video stream bit rate from the media info text that RxFFmpeg returns. It keeps
 * the value as a float, which stays 0 if the key is absent.
 */
package com.lannotor.video.peight.entity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class RxFFmpegMediaInfo {

    private static final String BIT_RATE_TITLE = "videostream_codecpar_bit_rate";

    private float bitRate;

    public float getBitRate() {
        return bitRate;
    }

    public RxFFmpegMediaInfo(String filePath) {
        String mediaInfo = RxFFmpegInvoke.getInstance().getMediaInfo(filePath);
        // entries are "key=value" pairs separated by ';'
        String[] strs = mediaInfo.split(";");
        for (String str : strs) {
            String[] entry = str.split("=");
            // Entries without an '=' are skipped.
            if (entry.length > 1){
                if (entry[0].equals(BIT_RATE_TITLE)) {
                    // The text after the last space is dropped, so a value "1200 kb/s" would give
                    // 1200; a value with no space makes substring throw.
                    this.bitRate = Float.parseFloat((entry[1].substring(0, entry[1].lastIndexOf(" "))));
                }
            }
        }
    }

    public void print() {
        System.out.println("RxFFmpegMediaInfo{" +
                "bitRate=" + bitRate +
                '}');
    }
}
