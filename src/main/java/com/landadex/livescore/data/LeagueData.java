/*
 * Holds one league's country code and name, league code and name, and two color strings, all set
 * through plain setters. Equality and hashing use only the country code and the league code.
 * Matches from the same league can therefore be grouped under one hash key even when names or
 * colors differ between instances.
 */
package com.landadex.livescore.data;

public class LeagueData {
	private String countryCode;
	private String countryName;
	
	private String leagueCode;
	private String leagueName;
	private String leagueFColor;
	private String leagueBColor;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Another LeagueData is equal when both codes match by String.equals, so the other object's
	 * codes must be non-null. Any other type falls back to identity from Object.
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof LeagueData) ? ((LeagueData)o).getCountryCode().equals(countryCode)  && ((LeagueData)o).getLeagueCode().equals(leagueCode): super.equals(o);
	}
	
	public String getLeagueCode() {
		return leagueCode;
	}

	public void setLeagueCode(String leagueCode) {
		this.leagueCode = leagueCode;
	}

	public String getLeagueName() {
		return leagueName;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public String getLeagueFColor() {
		return leagueFColor;
	}

	public void setLeagueFColor(String leagueFColor) {
		this.leagueFColor = leagueFColor;
	}

	public String getLeagueBColor() {
		return leagueBColor;
	}

	public void setLeagueBColor(String leagueBColor) {
		this.leagueBColor = leagueBColor;
	}
	
	@Override
	public int hashCode() {
		// The hash combines the two codes that equals compares. A null field counts as 0.
		return  (leagueCode == null ? 0 :  leagueCode.hashCode()) + (countryCode == null ? 0 : countryCode.hashCode());
	}
	
}
