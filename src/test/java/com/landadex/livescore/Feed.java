/*
 * start() opens the loopback server once per JVM. Each call clears the request log, resets the
 * answer and resets the app's static singletons, so it must run before each test's launch.
 * launch() and click() act on the activity and then call settle(), which drains AsyncTasks and the
 * main looper so the feed's answer is on screen when they return.
 */
package com.landadex.livescore;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.landadex.livescore.adapter.LivescoresAdapter;
import com.landadex.livescore.data.MatchData;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a JSON feed served on a free loopback port, which feed.url points the app at, and
 * a reset of the app's singletons between tests.
 */
final class Feed {
	/** Paths and queries asked for, in order. */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Answer to every request; null drops the connection, as an unreachable feed. */
	static volatile String body = "[]";
	/**
	 * Kept for the JVM's life, so later start() calls reuse it and the port that feed.url already
	 * names.
	 */
	private static HttpServer server;

	static void start() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/api/", exchange -> {
				// Drops the five-character "/api/" prefix: "/api/live.json" is logged as
				// "live.json".
				requests.add(exchange.getRequestURI().toString().substring(5));
				String answer = body;
				// With null no headers are sent, and close() ends the exchange with no response.
				if (answer != null) {
					byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(200, bytes.length);
					exchange.getResponseBody().write(bytes);
				}
				exchange.close();
			});
			server.start();
			System.setProperty("feed.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
		}
		requests.clear();
		body = "[]";
		// Field names must match the app's static fields, or getDeclaredField throws and the test
		// fails in setUp.
		reset("manager.SQLManager", "_instance", null);
		reset("manager.LiveScoreManager", "instance", null);
		reset("communication.NetworkManager", "instance", null);
		reset("LivescoreFragment", "currentSortChoice", LivescoresAdapter.SORT_NONE);
	}

	private static void reset(String cls, String field, Object value) throws Exception {
		Field f = Class.forName("com.landadex.livescore." + cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Waits for the queued AsyncTasks, then runs what they posted, until the chain ends. */
	static void settle() throws Exception {
		// Four rounds cover a chain in which main-looper callbacks start further AsyncTasks. The
		// serial executor runs the marker only after every task queued before it, and a deeper
		// chain would be left unfinished.
		for (int i = 0; i < 4; i++) {
			FutureTask<Void> marker = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			// Throws a TimeoutException if a task hangs for 20 seconds.
			marker.get(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts MainActivity as the launcher does and waits for its first load. */
	static MainActivity launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	static void click(MainActivity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		(view != null ? view : activity.getActionBar().getCustomView().findViewById(id)).performClick();
		settle();
	}

	/** The match ids that the list shows, group by group, as "[1, 2][3]". */
	static String shown(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String text = "";
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			List<String> ids = new ArrayList<String>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				ids.add(((MatchData) adapter.getChild(g, c)).getMatchId());
			}
			text += ids;
		}
		return text;
	}

	/** One match in the feed's JSON format. */
	static String match(String id, String country, String league, long start, String time, String score, String events) {
		// League name repeats the code and the teams are "H" and "G" plus the id, which is why
		// match 1 shows as H1 and G1.
		return "{\"match_id\":\"" + id + "\",\"country_code\":\"" + country.substring(0, 2) + "\",\"country_name\":\"" + country
				+ "\",\"league_code\":\"" + league + "\",\"league_name\":\"" + league + "\",\"start_time\":\"" + start
				+ "\",\"time\":\"" + time + "\",\"current_score\":\"" + score + "\",\"home_team\":\"H" + id
				+ "\",\"guest_team\":\"G" + id + "\",\"f_color\":\"null\",\"b_color\":\"\",\"events\":[" + events + "]}";
	}

	/**
	 * type is an Object so a test can pass a non-numeric value such as "goal"; it is quoted like
	 * every other value.
	 */
	static String event(Object type, String minute, String team, String home, String guest, String homeScore, String guestScore) {
		return "{\"event_type\":\"" + type + "\",\"minute\":\"" + minute + "\",\"event_team\":\"" + team + "\",\"player_home\":\""
				+ home + "\",\"player_guest\":\"" + guest + "\",\"home_team_score\":\"" + homeScore
				+ "\",\"guest_team_score\":\"" + guestScore + "\"}";
	}
}
