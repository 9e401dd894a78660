package com.prisato.top.bean;

import java.util.List;

/**
 * The server's reply, read by Gson: code, the server time stime (seconds), the items of a list
 * or search (source) and the comments of an item (resource).
 */
public class ServerSendCommand {
	/**
	 * Gson fills private fields too. A field missing from the reply stays 0 or null.
	 */
	public int code;
	private long stime;
	private List<Message> source;
	private CommentResource resource;

	public long getStime() {
		return stime;
	}

	public List<Message> getSource() {
		return source;
	}

	public CommentResource getResource() {
		return resource;
	}
}
