/*
 * Carries the parsed answer to one camera command as a plain holder of fields with getters and
 * setters; a field the answer did not fill stays null. Nothing is checked or copied: each getter
 * returns the very object its setter was given, so changing a returned list or map changes this
 * result too.
 */
package com.tortetec.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the camera answered to one command: the Function fields, the status map of 3014, the
 * record sizes of 3030, the file list of 3015 or the Wi-Fi name and password of 3029.
 */
public class ParseResult {
    private String Cmd;
    private String Status;
    private String Value;
    private String string;
    private String SSID;
    private String PASSPHRASE;
    /**
     * A raw Map, so key and value types are not checked and reads from it come back as Object.
     */
    private Map deviceStatusMap;
    private List<FileItem> fileItemList;
    private ArrayList<String> recIndexList;
    private ArrayList<String> recInfoList;

    public String getCmd() {
        return Cmd;
    }

    public void setCmd(String cmd) {
        Cmd = cmd;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String ssid) {
        SSID = ssid;
    }

    public String getPASSPHRASE() {
        return PASSPHRASE;
    }

    public void setPASSPHRASE(String passphrase) {
        PASSPHRASE = passphrase;
    }

    public Map getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public void setDeviceStatusMap(Map deviceStatusMap) {
        this.deviceStatusMap = deviceStatusMap;
    }

    /**
     * Returns the list itself, or null when no file list was set.
     */
    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    public void setFileItemList(List<FileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }

    public ArrayList<String> getRecIndexList() {
        return recIndexList;
    }

    public void setRecIndexList(ArrayList<String> recIndexList) {
        this.recIndexList = recIndexList;
    }

    public ArrayList<String> getRecInfoList() {
        return recInfoList;
    }

    public void setRecInfoList(ArrayList<String> recInfoList) {
        this.recInfoList = recInfoList;
    }
}
