/*
 * Robolectric tests of the favourites store. A match saved with addItem comes back from
 * getAllFavorites with its league and events, updateItem replaces rather than adds, and removeItem
 * empties all three tables. An isFavorite check on one thread must not break a run of updates on
 * another. setUp nulls the singleton so each test gets a new SQLManager on the test application's
 * context.
 */
package com.landadex.livescore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.data.MatchEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SQLManagerTest {
	private Context context;
	private SQLManager store;

	@Before
	public void setUp() throws Exception {
		Field instance = SQLManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		context = RuntimeEnvironment.getApplication();
		store = SQLManager.getInstance(context);
	}

	/**
	 * Each event type adds one event with time "4" plus the type and player "P" plus the type, so
	 * type 1 gives 41 and P1.
	 */
	private static MatchData match(String id, String score, int... eventTypes) {
		MatchData data = new MatchData();
		data.setMatchId(id);
		data.setCurrentScore(score);
		data.setHomeTeam("Home " + id);
		data.getLeagueData().setCountryCode("en");
		data.getLeagueData().setCountryName("England");
		data.getLeagueData().setLeagueCode("epl");
		data.getLeagueData().setLeagueName("Premier League");
		for (int type : eventTypes) {
			MatchEvent event = new MatchEvent();
			event.setType(type);
			event.setTime("4" + type);
			event.setPlayerHome("P" + type);
			data.getEvents().add(event);
		}
		return data;
	}

	private long rows(String table) {
		// Opens the store's database file directly, by its name, to count a table's rows, and
		// closes it again whatever happens.
		SQLiteDatabase db = context.openOrCreateDatabase(SQLManager.DATABASE_NAME, 0, null);
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	@Test
	public void addedMatchComesBackWithLeagueAndEvents() {
		MatchData match = match("7", "1 - 0", 1, 3);
		assertFalse(store.isFavorite(match));
		store.addItem(match);
		store.addItem(match("8", "0 - 0"));

		assertTrue(store.isFavorite(match));
		assertEquals(2, store.getFavoritesCount());
		// Favourites come back in the order they were added, so 7 is first.
		MatchData back = store.getAllFavorites().get(0);
		assertEquals("7 1 - 0 Home 7", back.getMatchId() + " " + back.getCurrentScore() + " " + back.getHomeTeam());
		assertEquals("en England epl Premier League", back.getLeagueData().getCountryCode() + " " + back.getLeagueData().getCountryName()
				+ " " + back.getLeagueData().getLeagueCode() + " " + back.getLeagueData().getLeagueName());
		ArrayList<MatchEvent> events = back.getEvents();
		assertEquals(2, events.size());
		assertEquals("1 41 P1", events.get(0).getType() + " " + events.get(0).getTime() + " " + events.get(0).getPlayerHome());
		assertEquals(3, events.get(1).getType());
		// A match stored without events reads back with an empty list.
		assertEquals(0, store.getAllFavorites().get(1).getEvents().size());
	}

	@Test
	public void starCheckOnOneThreadLeavesTheRefreshOnAnotherWhole() throws Exception {
		final Throwable[] failure = new Throwable[1];
		// Errors on the update thread are kept in failure, since a throw there would not fail the
		// test itself.
		Thread refresh = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					store.updateItem(match("7", i + " - 0", 1, 3));
				}
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		refresh.start();
		// The main thread keeps checking another id until all 100 updates are done.
		while (refresh.isAlive()) {
			store.isFavorite(match("8", "0 - 0"));
		}
		assertNull(failure[0]);
		// The last update wins: i = 99 gives 99 - 0.
		assertEquals("99 - 0", store.getAllFavorites().get(0).getCurrentScore());
	}

	@Test
	public void updateReplacesAndRemoveClearsAllThreeTables() {
		store.addItem(match("7", "1 - 0", 1, 3));
		// The update brings three events and a new score, yet the count and the league table stay
		// at one row.
		store.updateItem(match("7", "2 - 0", 1, 3, 1));
		assertEquals(1, store.getFavoritesCount());
		MatchData back = store.getAllFavorites().get(0);
		assertEquals("2 - 0", back.getCurrentScore());
		assertEquals(3, back.getEvents().size());
		assertEquals(1, rows(SQLManager.TABLE_LEAGUE_DATA));

		store.removeItem(back);
		assertFalse(store.isFavorite(back));
		assertEquals(0, store.getFavoritesCount());
		assertEquals(0, rows(SQLManager.TABLE_MATCH_DATAS) + rows(SQLManager.TABLE_LEAGUE_DATA) + rows(SQLManager.TABLE_MATCHES));
	}
}
