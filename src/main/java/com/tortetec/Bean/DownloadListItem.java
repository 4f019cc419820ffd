/*
 * Tracks one MediaFile through a download as a state code plus a progress value, and bases
 * identity only on the wrapped file. Because equals and hashCode delegate to mediaFile, two items
 * for the same file collide in hash-based collections whatever their state or progress. A null
 * mediaFile makes equals, hashCode and toString throw.
 */
package com.tortetec.Bean;

public class DownloadListItem {
    private static final String TAG = "DownloadListItem";

    /**
     * State codes run from 0 to 4, but setState stores any int without checking it against this
     * range.
     */
    public static final int DOWNLOAD_STATE_PREPARE = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATE_CANCELLED = 2;
    public static final int DOWNLOAD_STATE_COMPLETED = 3;
    public static final int DOWNLOAD_STATE_FAILURE = 4;

    private MediaFile mediaFile;
    /**
     * A new item always starts in DOWNLOAD_STATE_PREPARE with progress 0 until a setter changes
     * it.
     */
    private int state = DOWNLOAD_STATE_PREPARE;
    private int progress = 0;

    public DownloadListItem(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        } else if(o == null || getClass() != o.getClass()){
            return false;
        }
        DownloadListItem that = (DownloadListItem) o;
        // Equality ignores state and progress, so an item in the middle of a download equals a
        // fresh item for the same file.
        return mediaFile.equals(that.mediaFile);
    }

    @Override
    public int hashCode() {
        return mediaFile.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadListItem{" +
                "mediaFile=" + mediaFile.toString() +
                ", state=" + state +
                ", progress=" + progress +
                '}';
    }
}
