/*
 * Robolectric tests of the match detail screen, reached by clicking a row of the live list that
 * Feed.launch loads. setUp serves one running match with five events. The first test checks the
 * header, the half-time line and the event rows, then goes back. The second checks the back stack
 * after a second detail screen, and the third follows the favourite star from the row into the
 * details and the store.
 */
package com.landadex.livescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.manager.SQLManager;
import com.soldedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailedMatchFragmentTest {
	@Before
	public void setUp() throws Exception {
		Feed.start();
		// Match 1 started at second 1700000000 and is running at 67 with 2 - 1, with events at
		// minutes 12, 45, 50, 60 and 66; events of team H are expected on the left and those of G
		// on the right.
		Feed.body = "[" + Feed.match("1", "England", "epl", 1700000000, "67", "2 - 1", Feed.event(1, "12", "H", "A", "", "1", "0") + ","
				+ Feed.event(3, "45", "", "", "", "1", "0") + "," + Feed.event(2, "50", "G", "", "B", "1", "0") + ","
				+ Feed.event(1, "60", "G", "", "C", "1", "1") + "," + Feed.event(6, "66", "H", "", "", "2", "1")) + "]";
	}

	private static View row(MainActivity activity) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.liveListView);
		// Asks the adapter for a new view of the first match in the first league, and the tests
		// click this view rather than one laid out by the list.
		return list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int background(View view, int id) {
		// Reads the resource id the background drawable was made from, so the star's state is
		// compared by drawable resource.
		return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tappingARunningMatchShowsItsDetailsAndBackReturns() throws Exception {
		MainActivity activity = Feed.launch();
		row(activity).performClick();
		// Runs the queued fragment transaction so the details view exists before findFragmentById.
		shadowOf(Looper.getMainLooper()).idle();
		View details = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
		assertEquals("H1 2 - 1 G1 67", text(details, R.id.homeText) + " " + text(details, R.id.scoreText) + " "
				+ text(details, R.id.guestText) + " " + text(details, R.id.timeText));
		// Feed start times are in seconds: 1700000000 becomes 1700000000000 ms, formatted in the
		// default time zone.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(1700000000000L)), text(details, R.id.dateText));
		assertEquals("epl", text(details, R.id.leagueName));
		// Taken from the event at 45, whose scores are 1 and 0.
		assertEquals("HT 1 - 0", text(details, R.id.halfTimeResult));

		ViewGroup events = (ViewGroup) details.findViewById(R.id.eventsDetailsLayout);
		assertEquals(5, events.getChildCount());
		// Rows run newest first, so these icons belong to the events at 66, 60, 50, 45 and 12.
		int[] icons = { R.drawable.ms_penalty, R.drawable.ms_goal, R.drawable.ms_red_card, R.drawable.ms_goal, R.drawable.ms_goal };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) events.getChildAt(i).findViewById(R.id.middleImage);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals("66`", text(events.getChildAt(0), R.id.leftMinuteText));
		// A goal row puts the scoring side's score before the minute: the guest goal at 60 carried
		// 1 - 1, so the right side reads 1 and 60`.
		assertEquals("1   60`|C", text(events.getChildAt(1), R.id.rigthMinuteText) + "|" + text(events.getChildAt(1), R.id.rigthPlayerText));
		assertEquals("50`|B", text(events.getChildAt(2), R.id.rigthMinuteText) + "|" + text(events.getChildAt(2), R.id.rigthPlayerText));
		assertEquals("1 HT 0 HT", text(events.getChildAt(3), R.id.leftMinuteText) + " " + text(events.getChildAt(3), R.id.leftPlayerText)
				+ " " + text(events.getChildAt(3), R.id.rigthMinuteText) + " " + text(events.getChildAt(3), R.id.rigthPlayerText));
		assertEquals("1   12`|A", text(events.getChildAt(4), R.id.leftMinuteText) + "|" + text(events.getChildAt(4), R.id.leftPlayerText));

		// Going back sends one more feed request, which settle waits for: two in all, counting the
		// launch.
		details.findViewById(R.id.backButton).performClick();
		Feed.settle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LivescoreFragment);
		assertEquals(2, Feed.requests.size());
	}

	@Test
	public void immediatePopWithEntriesLeftFindsTheShownDetails() throws Exception {
		MainActivity activity = Feed.launch();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.liveListView);
		MatchData match = (MatchData) list.getExpandableListAdapter().getChild(0, 0);
		row(activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BaseFragment first = activity.mCurrentFragment;
		DetailedMatchFragment second = new DetailedMatchFragment();
		second.setMatchData(match);
		activity.showFragmentAndAddToBackstack(second);
		shadowOf(Looper.getMainLooper()).idle();
		// Popping the top details while one entry is left must make the first details current
		// again.
		activity.removeOnlyLastFromBackstack(true);
		assertSame(first, activity.mCurrentFragment);
	}

	@Test
	public void starAddsInTheRowAndRemovesInTheDetails() throws Exception {
		MainActivity activity = Feed.launch();
		View row = row(activity);
		assertEquals(R.drawable.favorite, background(row, R.id.favButton));
		row.findViewById(R.id.favButton).performClick();
		assertEquals(R.drawable.ms_my_games_s, background(row, R.id.favButton));
		assertEquals("1", activity.getFavoritesCount().getText().toString());
		MatchData stored = SQLManager.getInstance(activity).getAllFavorites().get(0);
		// The stored copy keeps the id, the league code and all five events of the feed match.
		assertEquals("1 epl 5", stored.getMatchId() + " " + stored.getLeagueData().getLeagueCode() + " " + stored.getEvents().size());

		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View details = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
		assertEquals(R.drawable.ms_my_games_s, background(details, R.id.favButton));
		details.findViewById(R.id.favButton).performClick();
		assertEquals(R.drawable.favorite, background(details, R.id.favButton));
		assertEquals("0", activity.getFavoritesCount().getText().toString());
		assertFalse(SQLManager.getInstance(activity).isFavorite(stored));
	}
}
