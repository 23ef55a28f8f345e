/*
 * Holds a game's id and name; JSONUtil.parseGameInfo fills both, using empty strings when the
 * reply lacks them.
 */
package com.torderio.android.entity;

public class Game {
	private String gameId;
	private String name;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
