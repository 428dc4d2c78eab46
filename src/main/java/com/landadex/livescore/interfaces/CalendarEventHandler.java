/*
 * Declares one callback that receives the selected date as a string.
 */
package com.landadex.livescore.interfaces;

public interface CalendarEventHandler {
	void onDateSelected(String selectedDate);
}
