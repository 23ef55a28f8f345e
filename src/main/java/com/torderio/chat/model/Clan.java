/*
 * Holds one clan for the clan list: id, name, image, member count and the user's membership
 * status, as plain fields with setters that check nothing.
 */
package com.torderio.chat.model;

/**
 * A clan row of the chat's clan list.
 */
public class Clan {
	private String clanId;
	private String name;
	private String image;
	/**
	 * A primitive, so an unset count reads 0 rather than null.
	 */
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
