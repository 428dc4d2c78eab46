/*
 * Robolectric tests of the My games tab. Favourites already in SQLManager are fetched in one
 * request that lists their ids, shown by league, and their fresh data is written back; with no
 * favourites nothing is requested.
 */
package com.landadex.livescore;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;

import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.manager.SQLManager;
import com.soldedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
	@Before
	public void setUp() throws Exception {
		Feed.start();
	}

	/**
	 * Stores a minimal favourite straight in SQLManager before launch; the country code is the
	 * first two letters, as Feed.match builds it.
	 */
	private static MatchData stored(String id, String country, String league, String score) {
		MatchData data = new MatchData();
		data.setMatchId(id);
		data.setStartTime("1000");
		data.setCurrentScore(score);
		data.getLeagueData().setCountryCode(country.substring(0, 2));
		data.getLeagueData().setCountryName(country);
		data.getLeagueData().setLeagueCode(league);
		SQLManager.getInstance(RuntimeEnvironment.getApplication()).addItem(data);
		return data;
	}

	@Test
	public void myGamesShowsFavouritesThenSavesTheirFreshData() throws Exception {
		stored("5", "England", "epl", "0 - 0");
		stored("6", "England", "epl", "1 - 1");
		stored("7", "Spain", "lla", "2 - 2");
		MainActivity activity = Feed.launch();
		// Set after launch so only the favourites request gets it, and it holds match 5 alone.
		Feed.body = "[" + Feed.match("5", "England", "epl", 1000, "80", "3 - 1", Feed.event(1, "70", "H", "A", "", "3", "1")) + "]";
		Feed.click(activity, R.id.myMatchesImage);

		assertEquals(Arrays.asList("live.json", "match?match_id=5,6,7"), Feed.requests);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.favListView);
		String shown = Feed.shown(list);
		// All three favourites stay on screen in two league groups though only 5 came back; group
		// order isn't fixed, so the score check picks by which group comes first.
		assertEquals(shown, 2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(shown.startsWith("[5, 6]") ? "3 - 1" : "2 - 2",
				((MatchData) list.getExpandableListAdapter().getChild(0, 0)).getCurrentScore());
		// The refreshed match 5 is expected last of the three, with its new score and one event.
		MatchData saved = SQLManager.getInstance(activity).getAllFavorites().get(2);
		assertEquals("5 3 - 1 1", saved.getMatchId() + " " + saved.getCurrentScore() + " " + saved.getEvents().size());
		assertEquals(View.INVISIBLE, activity.getCalendarButton().getVisibility());

		Feed.click(activity, R.id.menu_refresh);
		// Refresh on this tab repeats the favourites request as the third request.
		assertEquals("match?match_id=5,6,7", Feed.requests.get(2));
		Feed.click(activity, R.id.liveScoresImage);
		assertEquals(View.VISIBLE, activity.getCalendarButton().getVisibility());
	}

	@Test
	public void noFavouritesSendsNoRequest() throws Exception {
		MainActivity activity = Feed.launch();
		Feed.click(activity, R.id.myMatchesImage);
		Feed.click(activity, R.id.menu_refresh);
		assertEquals(Arrays.asList("live.json"), Feed.requests);
		assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.favListView)).getExpandableListAdapter().getGroupCount());
	}
}
