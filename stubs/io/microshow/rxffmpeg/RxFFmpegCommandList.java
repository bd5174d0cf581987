/*
 * Stand-in for RxFFmpeg's RxFFmpegCommandList (io.microshow:rxffmpeg, not served): collects the
 * ffmpeg arguments one by one.
 */
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList append(String arg) {
        add(arg);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
