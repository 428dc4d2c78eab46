/*
 * Declares three no-argument callbacks for refresh, leagues and calendar actions.
 */
package com.landadex.livescore.interfaces;

public interface MenusEventHandler {
	void onRefreshPressed();
	void onLeaguesPressed();
	void onCalendarPressed();
}
