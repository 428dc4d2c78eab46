/*
 * Robolectric tests of the live list fragment: grouping by league, the live count on its tab, the
 * All games and calendar schedule loads, refresh, an unreachable feed and a bad event type. Each
 * test sets Feed.body before the action whose request it should answer, then reads the list and
 * the request log.
 */
package com.landadex.livescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.data.MatchEvent;
import com.landadex.livescore.manager.LiveScoreManager;
import com.soldedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LivescoreFragmentTest {
	private static final String ONE_LIVE = "[" + Feed.match("1", "England", "epl", 1000, "10", "1 - 0", "") + "]";
	/**
	 * Two England epl matches and one Spain lla match, so two league groups with two rows and one
	 * row.
	 */
	private static final String THREE_LIVE = "[" + Feed.match("1", "England", "epl", 1000, "10", "1 - 0", "") + ","
			+ Feed.match("2", "England", "epl", 1000, "20", "0 - 0", "") + "," + Feed.match("3", "Spain", "lla", 1000, "30", "2 - 2", "") + "]";

	@Before
	public void setUp() throws Exception {
		Feed.start();
	}

	private static ExpandableListView list(MainActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.liveListView);
	}

	private static String label(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.liveDateText)).getText().toString();
	}

	@Test
	public void liveListGroupsByLeagueAndCountsOnTheTab() throws Exception {
		Feed.body = THREE_LIVE;
		MainActivity activity = Feed.launch();
		ExpandableListView list = list(activity);
		// Group order isn't fixed, so the headers are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("England - epl", "Spain - lla")), new HashSet<String>(Arrays.asList(
				((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)).getText().toString(),
				((TextView) list.getExpandableListAdapter().getGroupView(1, true, null, list)).getText().toString())));
		String shown = Feed.shown(list);
		// Within a group the feed order holds, whichever group comes first.
		assertTrue(shown, shown.equals("[1, 2][3]") || shown.equals("[3][1, 2]"));
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals("3", activity.getMatchesCount().getText().toString());
		assertEquals("Today", label(activity));
	}

	@Test
	public void allGamesLoadsTodaysScheduleAndLeavesTheLiveCount() throws Exception {
		Feed.body = ONE_LIVE;
		MainActivity activity = Feed.launch();
		// Swapped after launch: the live count comes from the one-match live load, and the
		// schedule list from the three-match answer.
		Feed.body = THREE_LIVE;
		Feed.click(activity, R.id.allGamesImage);
		assertEquals(Arrays.asList("live.json", "schedule.json?date=" + activity.getTodayDate()), Feed.requests);
		assertEquals(2, list(activity).getExpandableListAdapter().getGroupCount());
		assertEquals("1", activity.getMatchesCount().getText().toString());
		assertTrue(activity.findViewById(R.id.allGamesImage).isSelected());
		assertFalse(activity.findViewById(R.id.liveScoresImage).isSelected());
	}

	@Test
	public void pickedDayLoadsItsScheduleThenAllGamesGoesBackToToday() throws Exception {
		MainActivity activity = Feed.launch();
		View calendar = activity.findViewById(R.id.calendar_layout);
		// The calendar button toggles the strip: shown, hidden, then shown again for the pick.
		Feed.click(activity, R.id.menu_calendar);
		assertEquals(View.VISIBLE, calendar.getVisibility());
		Feed.click(activity, R.id.menu_calendar);
		assertEquals(View.GONE, calendar.getVisibility());
		Feed.click(activity, R.id.menu_calendar);

		((android.view.ViewGroup) calendar).getChildAt(0).performClick();
		Feed.settle();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		// Request 1, after launch's live.json, asks for that day in MainActivity.sdfRequest's
		// format, and the label shows it in LiveScoreManager.sdf's.
		assertEquals("schedule.json?date=" + MainActivity.sdfRequest.format(day.getTime()), Feed.requests.get(1));
		assertEquals(LiveScoreManager.sdf.format(day.getTime()), label(activity));
		// A picked day counts as All games and closes the strip.
		assertTrue(activity.findViewById(R.id.allGamesImage).isSelected());
		assertFalse(activity.findViewById(R.id.liveScoresImage).isSelected());
		assertEquals(View.GONE, calendar.getVisibility());

		// All games from a picked day goes back to today's schedule and the Today label.
		Feed.click(activity, R.id.allGamesImage);
		assertEquals("schedule.json?date=" + activity.getTodayDate(), Feed.requests.get(2));
		assertEquals("Today", label(activity));
	}

	@Test
	public void refreshReloadsTheLiveListAndCount() throws Exception {
		Feed.body = ONE_LIVE;
		MainActivity activity = Feed.launch();
		Feed.body = THREE_LIVE;
		Feed.click(activity, R.id.menu_refresh);
		assertEquals(Arrays.asList("live.json", "live.json"), Feed.requests);
		assertEquals("3", activity.getMatchesCount().getText().toString());
		assertEquals(2, list(activity).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void unreachableFeedGivesAnEmptyList() throws Exception {
		// Null makes the server close without a reply; the list ends empty and the count shows 0.
		Feed.body = null;
		MainActivity activity = Feed.launch();
		assertEquals(0, list(activity).getExpandableListAdapter().getGroupCount());
		assertEquals("0", activity.getMatchesCount().getText().toString());
	}

	@Test
	public void nonNumericEventTypeKeepsTheEvent() throws Exception {
		// The first event's type is not a number; it must still be parsed as type 0 with its
		// player, and the second event as type 2.
		Feed.body = "[" + Feed.match("1", "England", "epl", 1000, "50", "1 - 0", Feed.event("goal", "12", "H", "A", "", "1", "0") + ","
				+ Feed.event(2, "40", "G", "", "B", "1", "0")) + "]";
		ArrayList<MatchEvent> events = ((MatchData) list(Feed.launch()).getExpandableListAdapter().getChild(0, 0)).getEvents();
		assertEquals(2, events.size());
		assertEquals(0, events.get(0).getType());
		assertEquals("A", events.get(0).getPlayerHome());
		assertEquals(2, events.get(1).getType());
	}
}
