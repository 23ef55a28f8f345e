/*
 * Holds the fields every chat message shares, as plain mutable fields with no checks; subclasses
 * add the content each kind shows.
 */
package com.torderio.chat.model;

/**
 * A chat message; its type ("text", "image", "sticky", "voice", "add_user", "kick_user") says
 * which subclass it is.
 */
public class Message {
	/**
	 * MessageItem.create compares it with the current user's id; a match puts the row on the
	 * right.
	 */
	private String fromUserId;
	private String fromAliasId;
	private String fromUserName;
	private String messageId;
	/** Unix seconds. */
	private String timestamp;
	/**
	 * Compared with Constants.MESSAGE_SENDING and MESSAGE_FAILED to pick the info line's state; 0
	 * when never set.
	 */
	private int status;
	/**
	 * Must be non-null before MessageItem.create, which calls equalsIgnoreCase on it.
	 */
	private String type;

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromAliasId() {
		return fromAliasId;
	}

	public void setFromAliasId(String fromAliasId) {
		this.fromAliasId = fromAliasId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
