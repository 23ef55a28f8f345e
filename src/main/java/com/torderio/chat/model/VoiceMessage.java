/*
 * Adds to Message the fields of a voice message: an attachment id, a url and an int length, each
 * with a plain getter and setter.
 */
package com.torderio.chat.model;

public class VoiceMessage extends Message {
	private String attachmentId;
	private String url;
	private int length;

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
