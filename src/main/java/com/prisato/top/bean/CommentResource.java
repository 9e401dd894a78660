package com.prisato.top.bean;

import java.util.List;

/**
 * One page of an item's comments and the item's total, sent by the server as text.
 */
public class CommentResource {
	private List<comment> comment;
	/**
	 * This is text, not a number; parse it before counting.
	 */
	private String comment_count;

	public List<comment> getComment() {
		return comment;
	}

	public String getComment_count() {
		return comment_count;
	}
}
