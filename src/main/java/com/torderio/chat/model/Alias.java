package com.torderio.chat.model;

/**
 * The alias a user chats under in a topic.
 */
public class Alias {
	private String aliasId;
	private String aliasName;
	private String avatar;

	public String getAliasId() {
		return aliasId;
	}

	public String getAliasName() {
		return aliasName;
	}

	public String getAvatar() {
		return avatar;
	}
}
