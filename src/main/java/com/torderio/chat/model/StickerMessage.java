/*
 * Adds one field to Message: the sticker identifier, kept as a string.
 */
package com.torderio.chat.model;

/**
 * A sticker message (type "sticky").
 */
public class StickerMessage extends Message {
	private String stickerId;

	public String getStickerId() {
		return stickerId;
	}

	public void setStickerId(String stickerId) {
		this.stickerId = stickerId;
	}
}
