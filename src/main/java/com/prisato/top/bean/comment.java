package com.prisato.top.bean;

/**
 * One comment; parent_comment_id is "0" for a top-level comment, else the id of the comment it
 * answers, whose author and text come along.
 */
public class comment {
	/**
	 * Every field is kept as the text the server sent, ids and time included. A missing field
	 * stays null.
	 */
	private String id;
	private String user_name;
	private String user_icon;
	private String comment;
	private String comment_time;
	/**
	 * Compare it with "0" as a string.
	 */
	private String parent_comment_id;
	private String parent_user_name;
	private String parent_comment;

	public String getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_icon() {
		return user_icon;
	}

	public String getComment() {
		return comment;
	}

	public String getComment_time() {
		return comment_time;
	}

	public String getParent_comment_id() {
		return parent_comment_id;
	}

	public String getParent_user_name() {
		return parent_user_name;
	}

	public String getParent_comment() {
		return parent_comment;
	}
}
