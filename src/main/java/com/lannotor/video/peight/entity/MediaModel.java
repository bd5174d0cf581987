/*
 * A serializable record of one media file, passed whole between screens as the "MediaModel" intent
 * extra. GalleryUtils fills it from folder scans and from MediaStore.
 */
package com.lannotor.video.peight.entity;

import java.io.Serializable;

/**
 * One video (or audio) file as the lists and editors show it: duration and size come both as text
 * and, for the duration, in milliseconds.
 */
public class MediaModel implements Serializable {

    private String path;
    private String name;
    /**
     * Display text in "mm:ss" form. durationV holds the same length in milliseconds; GalleryUtils
     * sets both from one value, but the setters do not keep them in step.
     */
    private String duration;
    private long durationV;
    /**
     * Pixel size of the video; 0 when the source gave none.
     */
    private int width;
    private int height;
    /**
     * Display text such as "3.4KB", not a number of bytes.
     */
    private String size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationV() {
        return durationV;
    }

    public void setDurationV(long durationV) {
        this.durationV = durationV;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
