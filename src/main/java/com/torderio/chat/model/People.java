/*
 * Plain holder for one player's display data: user and alias identifiers, a name, an avatar
 * string, and the two integers level and vip. It has no DAO of its own, so nothing here is stored;
 * each field stays null or 0 until its setter is called.
 */
package com.torderio.chat.model;

/**
 * A player row of the chat's player list.
 */
public class People {
	private String userId;
	private String aliasId;
	private String name;
	private String avatar;
	private int level;
	private int vip;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAliasId() {
		return aliasId;
	}

	public void setAliasId(String aliasId) {
		this.aliasId = aliasId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
