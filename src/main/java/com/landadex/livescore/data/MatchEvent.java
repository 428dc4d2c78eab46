/*
 * Mutable bean for one match event: its type code, minute, team, players and the two scores
 * carried with it, all kept as text except the type.
 */
package com.landadex.livescore.data;

/**
 * One event of a match; the type is a MatchEventUtil EVENT_TYPE_* code.
 */
public class MatchEvent {
	/**
	 * Stays 0 until set; the feed test shows a non-numeric event_type arriving as 0.
	 */
	private int type;
	private String time;
	private String eventTeam;
	private String playerHome;
	private String playerGuest;
	/**
	 * Score as the feed sends it with the event, for example 1 and 1 on the guest goal at 60 in
	 * the detail test.
	 */
	private String homeScore;
	private String guestScore;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getEventTeam() {
		return eventTeam;
	}

	public void setEventTeam(String eventTeam) {
		this.eventTeam = eventTeam;
	}

	public String getPlayerHome() {
		return playerHome;
	}

	public void setPlayerHome(String playerHome) {
		this.playerHome = playerHome;
	}

	public String getPlayerGuest() {
		return playerGuest;
	}

	public void setPlayerGuest(String playerGuest) {
		this.playerGuest = playerGuest;
	}

	public String getHomeScore() {
		return homeScore;
	}

	public void setHomeScore(String homeScore) {
		this.homeScore = homeScore;
	}

	public String getGuestScore() {
		return guestScore;
	}

	public void setGuestScore(String guestScore) {
		this.guestScore = guestScore;
	}

}
