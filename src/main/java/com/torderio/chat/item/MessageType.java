package com.torderio.chat.item;

/**
 * The kinds of conversation rows; a row's view type is its kind's ordinal.
 */
public enum MessageType {
	TEXT, IMAGE, STICKER, VOICE,
	/** add_user and kick_user notices. */
	ACTION
}
