package com.prisato.top.bean;

/**
 * One news item of a list or search reply; time is the publish time in seconds.
 */
public class Message {
	private int id;
	private String title;
	private String url;
	/**
	 * Seconds, on the same clock as the reply's stime; ZiXunAdapter subtracts one from the other.
	 */
	private long time;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public long getTime() {
		return time;
	}
}
