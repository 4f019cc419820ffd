/*
 * Holds one GPS record as GpsSolver fills it: date and time fields, a one-character status,
 * hemisphere letters, latitude and longitude as hex text, and speed and angle floats. It has plain
 * getters and setters with no validation.
 */
package com.norvatra.parser.tools;

/**
 * GPS RMC 信息
 */
public class RMCInfo {
	private int Hour;
	private int Minute;
	private int Second;
	private int Year;
	private int Month;
	private int Day;
	/**
	 * Whatever single byte GpsSolver read after the date fields, as text.
	 */
	private String Status;
	/**
	 * Latitude as hex digits as read, 8 for plain records and 40 for encrypted ones; log holds the
	 * longitude the same way.
	 */
	private String lat;
	private String log;
	/**
	 * "N", "S" or "0" when set by GpsSolver; EWInd likewise holds "E", "W" or "0".
	 */
	private String NSInd;
	private String EWInd;

	/**
	 * Angle and Speed come from little-endian IEEE float bits in the record.
	 */
	private float Angle;
	private double Latitude;
	private double Longitude;
	private float Speed;

	public int getHour() {
		return Hour;
	}

	
	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) 
	{
		this.log = log;
	}

	public String getNSInd() {
		return NSInd;
	}

	public void setNSInd(String nSInd) {
		NSInd = nSInd;
	}

	public String getEWInd() {
		return EWInd;
	}

	public void setEWInd(String ewInd) {
		EWInd = ewInd;
	}

	public float getAngle() {
		return Angle;
	}

	public void setAngle(float angle) {
		Angle = angle;
	}

	public void setHour(int hour) {
		Hour = hour;
	}

	public int getMinute() {
		return Minute;
	}

	public void setMinute(int minute) {
		Minute = minute;
	}

	public int getSecond() {
		return Second;
	}

	public void setSecond(int second) {
		Second = second;
	}

	public int getYear() {
		return Year;
	}

	public void setYear(int year) {
		Year = year;
	}

	public int getMonth() {
		return Month;
	}

	public void setMonth(int month) {
		Month = month;
	}

	public int getDay() {
		return Day;
	}

	public void setDay(int day) {
		Day = day;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public float getSpeed() {
		return Speed;
	}

	public void setSpeed(float speed) {
		Speed = speed;
	}
}
