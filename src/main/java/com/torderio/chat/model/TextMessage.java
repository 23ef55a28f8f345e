package com.torderio.chat.model;

/**
 * A text message, and the add_user / kick_user notices.
 */
public class TextMessage extends Message {
	private String text;
	/** "rrggbb" */
	private String textColor;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
}
