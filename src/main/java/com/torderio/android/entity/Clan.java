/*
 * A plain holder of one clan's fields, set and read through its accessors, with no parsing or
 * checks of its own.
 */
package com.torderio.android.entity;

/**
 * A clan row of the leaderboard.
 */
public class Clan {
	/**
	 * The id is a String, so two clans are matched with equals rather than ==.
	 */
	private String clanId;
	private String name;
	private String image;
	/**
	 * Both counts read 0 until their setter runs, so a clan whose level or member total was never
	 * set shows zero.
	 */
	private int level;
	private int totalMember;
	/** "joined" for a member, "guest" otherwise. */
	private String memberStatus;

	public String getClanId() {
		return clanId;
	}

	public void setClanId(String clanId) {
		this.clanId = clanId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getTotalMember() {
		return totalMember;
	}

	public void setTotalMember(int totalMember) {
		this.totalMember = totalMember;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}
}
