/*
 * Holds the fields of one listed file as strings, just as they are given; nothing is parsed or
 * checked. Fields are public and can be set directly, through the setters, or all at once by the
 * six-argument constructor.
 */
package com.tortetec.util;

/**
 * One file on the camera's card, as 3015 lists it. ATTR "33" marks a locked file.
 */
public class FileItem {
    public String NAME;
    public String FPATH;
    /**
     * A byte count as text; Util.isFileCompile parses it and compares it with a file's length.
     */
    public String SIZE;
    public String TIMECODE;
    public String TIME;
    public String ATTR;

    public FileItem() {
    }

    public FileItem(String name, String fpath, String size, String timecode, String time, String attr) {
        NAME = name;
        FPATH = fpath;
        SIZE = size;
        TIMECODE = timecode;
        TIME = time;
        ATTR = attr;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String name) {
        NAME = name;
    }

    public void setFPATH(String fpath) {
        FPATH = fpath;
    }

    public void setSIZE(String size) {
        SIZE = size;
    }

    public void setTIMECODE(String timecode) {
        TIMECODE = timecode;
    }

    public void setTIME(String time) {
        TIME = time;
    }

    public void setATTR(String attr) {
        ATTR = attr;
    }
}
