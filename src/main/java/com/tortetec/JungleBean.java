/*
 * Holds one boolean recording flag with a getter and setter.
 */
package com.tortetec;

public class JungleBean {

    private boolean isRecord;

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }
}
