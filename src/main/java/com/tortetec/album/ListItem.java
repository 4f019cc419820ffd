/*
 * Holds one album entry's descriptive strings (name, path, time, URL, size, time code, attribute,
 * resolution and duration in seconds). It also holds flags for whether its image was downloaded
 * and whether it is selected. No parsing or validation happens here; size stays a string, which
 * AlbumListLocalFileAdapter converts with Long.valueOf.
 */
package com.tortetec.album;

public class ListItem {
	private String name;
	private String Fpath;
	private String time;  // 	文件时间
	private String url;
	private String size;
	private String timeCode;
	private String attr;
	private String resultion;
	private String second;	//视频时间 秒
	private boolean imageDownload;

	public boolean isImageDownload() {
		return imageDownload;
	}

	public void setImageDownload(boolean imageDownload) {
		this.imageDownload = imageDownload;
	}

	public String getResultion() {
		return resultion;
	}

	public void setResulition(String resultion) {
		this.resultion = resultion;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}


	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	/**
	 * Backs both isChoose() and getIsChoose(). The adapter reads getIsChoose for a row's initial
	 * checkbox state.
	 */
	private boolean isChoose;

	public boolean isChoose() {
		return isChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	public boolean getIsChoose() {
		return isChoose;
	}

	public String getTimeCode() {
		return timeCode;
	}

	public void setTimeCode(String timeCode) {
		this.timeCode = timeCode;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFpath() {
		return Fpath;
	}

	public void setFpath(String fpath) {
		this.Fpath = fpath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The output leaves out attr, resultion, second and imageDownload.
	 */
	@Override
	public String toString() {
		return "ListItem{" +
				"name='" + name + '\'' +
				", Fpath='" + Fpath + '\'' +
				", time='" + time + '\'' +
				", url='" + url + '\'' +
				", size='" + size + '\'' +
				", timeCode='" + timeCode + '\'' +
				", isChoose=" + isChoose +
				'}';
	}
}
