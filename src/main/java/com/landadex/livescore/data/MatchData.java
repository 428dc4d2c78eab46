/*
 * Mutable bean for one match, filled field by field by whoever reads the feed or the favourites
 * store, then read back by the screens and tests. Every text value, scores included, is kept as a
 * String, so a score reads as the feed sends it, for example "2 - 1". Only the league and the
 * event list start non-null.
 */
package com.landadex.livescore.data;

import java.util.ArrayList;

/**
 * One match as the feed and the favourites store hold it. A new instance already has its league
 * and an empty event list, which the parsers fill.
 */
public class MatchData {
	private String matchId;
	private String startTime;
	private String time;
	private String status;
	private String homeTeam;
	private String homeTeamId;
	private String guestTeam;
	private String guestTeamId;
	private String info;
	private String currentScore;
	private String previousScore;
	/**
	 * setLeagueData can replace this with any instance, null included, and getLeagueData then
	 * returns that one.
	 */
	private LeagueData leagueData = new LeagueData();
	private ArrayList<MatchEvent> events = new ArrayList<MatchEvent>();

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public void setHomeTeam(String homeTeam) {
		this.homeTeam = homeTeam;
	}

	public String getHomeTeamId() {
		return homeTeamId;
	}

	public void setHomeTeamId(String homeTeamId) {
		this.homeTeamId = homeTeamId;
	}

	public String getGuestTeam() {
		return guestTeam;
	}

	public void setGuestTeam(String guestTeam) {
		this.guestTeam = guestTeam;
	}

	public String getGuestTeamId() {
		return guestTeamId;
	}

	public void setGuestTeamId(String guestTeamId) {
		this.guestTeamId = guestTeamId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(String currentScore) {
		this.currentScore = currentScore;
	}

	public String getPreviousScore() {
		return previousScore;
	}

	public void setPreviousScore(String previousScore) {
		this.previousScore = previousScore;
	}

	/**
	 * Returns the league object itself, so its setters change this match.
	 */
	public LeagueData getLeagueData() {
		return leagueData;
	}

	public void setLeagueData(LeagueData leagueData) {
		this.leagueData = leagueData;
	}

	/**
	 * Hands out the list itself, so adding to it changes this match; with no setter, this is the
	 * only way events get filled.
	 */
	public ArrayList<MatchEvent> getEvents() {
		return events;
	}
}
