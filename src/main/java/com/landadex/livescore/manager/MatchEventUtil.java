/*
 * Maps a match event type and its time text to a drawable resource id, returning -1 for unknown
 * types.
 */
package com.landadex.livescore.manager;

import com.soldedor.R;

public class MatchEventUtil {
	public static final int EVENT_TYPE_GOAL = 1;
	public static final int EVENT_TYPE_RED_CARTON = 2;
	public static final int EVENT_TYPE_HALFTIME = 3;
	public static final int EVENT_TYPE_FULLTIME = 5;
	public static final int EVENT_TYPE_PENALTY = 6;
	
	public static int getEventImage(int type, String time) {
		int image = R.drawable.ms_goal;

		switch (type) {
		case EVENT_TYPE_FULLTIME:
		case EVENT_TYPE_HALFTIME:
			// Half-time and full-time events get the whistle only when time is empty or "ft" in
			// any case; otherwise they keep the goal image set above. time must be non-null here.
			if (time.equals("") || time.toLowerCase().equals("ft")) {
				image = R.drawable.ms_whistle;
			}
			break;
		case EVENT_TYPE_GOAL:
			image = R.drawable.ms_goal;
			break;
		case EVENT_TYPE_RED_CARTON:
			image = R.drawable.ms_red_card;
			break;
		case EVENT_TYPE_PENALTY:
			image = R.drawable.ms_penalty;
			break;
		default:
			image = -1;
			break;
		}
		

		return image;
	}
}
