/*
 * A plain holder of a player's fields, filled through setters and read through getters, with no
 * parsing or checks of its own.
 */
package com.torderio.android.entity;

/**
 * A player: the signed-in user on the home screen, or a row of the leaderboard.
 */
public class Player {
	/**
	 * The ids are Strings, so players are matched with equals rather than ==.
	 */
	private String userId;
	private String aliasId;
	private String aliasNum;
	private String useAlias;
	private String defaultAlias;
	private String name;
	private String avatar;
	/**
	 * Until its setter runs, each int field reads 0, so an unset level, vip or follower count
	 * shows as zero.
	 */
	private int level;
	private int vip;
	private int totalFollowers;
	/**
	 * Both flags start false, so a player whose flags were never set reads as not followed.
	 */
	private boolean followed;
	private boolean followedMe;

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

	public void setAliasNum(String aliasNum) {
		this.aliasNum = aliasNum;
	}

	public void setUseAlias(String useAlias) {
		this.useAlias = useAlias;
	}

	public void setDefaultAlias(String defaultAlias) {
		this.defaultAlias = defaultAlias;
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

	public int getTotalFollowers() {
		return totalFollowers;
	}

	public void setTotalFollowers(int totalFollowers) {
		this.totalFollowers = totalFollowers;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public void setFollowedMe(boolean followedMe) {
		this.followedMe = followedMe;
	}
}
