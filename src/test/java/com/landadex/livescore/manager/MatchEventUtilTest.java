/*
 * Plain JUnit tests of MatchEventUtil.getEventImage, which maps an event type and its time text to
 * a drawable id.
 */
package com.landadex.livescore.manager;

import static org.junit.Assert.assertEquals;

import com.soldedor.R;

import org.junit.Test;

public class MatchEventUtilTest {
	@Test
	public void iconPerEventType() {
		assertEquals(R.drawable.ms_goal, MatchEventUtil.getEventImage(MatchEventUtil.EVENT_TYPE_GOAL, "12"));
		assertEquals(R.drawable.ms_red_card, MatchEventUtil.getEventImage(MatchEventUtil.EVENT_TYPE_RED_CARTON, "30"));
		assertEquals(R.drawable.ms_penalty, MatchEventUtil.getEventImage(MatchEventUtil.EVENT_TYPE_PENALTY, "70"));
		// An unmapped type gives -1.
		assertEquals(-1, MatchEventUtil.getEventImage(4, "12"));
	}

	@Test
	public void whistleOnlyForAnEmptyOrFullTime() {
		// Half-time gets the whistle only with an empty time.
		assertEquals(R.drawable.ms_whistle, MatchEventUtil.getEventImage(MatchEventUtil.EVENT_TYPE_HALFTIME, ""));
		assertEquals(R.drawable.ms_whistle, MatchEventUtil.getEventImage(MatchEventUtil.EVENT_TYPE_FULLTIME, "FT"));
		// With a minute instead of "FT", the full-time type gets the goal icon.
		assertEquals(R.drawable.ms_goal, MatchEventUtil.getEventImage(MatchEventUtil.EVENT_TYPE_FULLTIME, "88"));
	}
}
