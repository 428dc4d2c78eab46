package com.landadex.livescore.constants;

/**
 * The base URL ends with a slash because the relative paths below are appended to it directly.
 * The system property feed.url, when set, replaces it.
 */
public interface Constants {
	public final String MAIN_URL = System.getProperty("feed.url", "http://sportfeed.example/api/");
	public final String LIVESCORE_URL = "live.json";
	/**
	 * Paths ending in "=" expect their query value to be appended.
	 */
	public final String SCHEDULE_URL = "schedule.json?date=";
	public final String MATCHES_URL = "match?match_id=";
}
