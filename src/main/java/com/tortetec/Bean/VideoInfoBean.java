/*
 * Holds descriptive text attributes of one video, set and read through plain accessors, and prints
 * every field in quotes through toString for logging.
 */
package com.tortetec.Bean;

public class VideoInfoBean {
    /**
     * Fields are stored as raw strings with no conversion or validation, so size and frame rate
     * keep whatever text the caller supplied, and unset fields stay null and print as null.
     */
    private String Name;
    private String Index;
    private String Size;
    private String FrameRate;
    private String Type;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIndex() {
        return Index;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getFrameRate() {
        return FrameRate;
    }

    public void setFrameRate(String frameRate) {
        FrameRate = frameRate;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    @Override
    public String toString() {
        return "VideoInfoBean{" +
                "Name='" + Name + '\'' +
                ", Index='" + Index + '\'' +
                ", Size='" + Size + '\'' +
                ", FrameRate='" + FrameRate + '\'' +
                ", Type='" + Type + '\'' +
                '}';
    }
}
