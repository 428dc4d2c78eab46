/*
 * Robolectric tests of MainActivity: what the first start shows and requests, the drawer behind
 * the menu button and the sort dialog behind the shield button. Feed.start in setUp resets
 * SQLManager, so a favourite stored before launch is the one the count sees.
 */
package com.landadex.livescore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.manager.SQLManager;
import com.soldedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		Feed.start();
	}

	@Test
	public void startShowsTitleBarCalendarCountAndLiveList() throws Exception {
		// Stored before launch, so the My games count reads 1 at start.
		MatchData stored = new MatchData();
		stored.setMatchId("9");
		SQLManager.getInstance(RuntimeEnvironment.getApplication()).addItem(stored);
		MainActivity activity = Feed.launch();

		View title = activity.getActionBar().getCustomView();
		for (int id : new int[] { R.id.menu_button, R.id.menu_shield, R.id.menu_refresh, R.id.menu_calendar }) {
			assertEquals(View.VISIBLE, title.findViewById(id).getVisibility());
		}
		LinearLayout calendar = (LinearLayout) activity.findViewById(R.id.calendar_layout);
		// Seven days, from three back to three ahead, start hidden; index 3 is labelled Today.
		assertEquals(7, calendar.getChildCount());
		assertEquals(View.GONE, calendar.getVisibility());
		assertEquals("Today", ((TextView) calendar.getChildAt(3)).getText().toString());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		// Index 0 is today minus 3 and index 6 is today plus 3 (minus 3, then plus 6), labelled in
		// the default locale.
		assertEquals(new SimpleDateFormat("MM.dd. EE").format(day.getTime()), ((TextView) calendar.getChildAt(0)).getText().toString());
		day.add(Calendar.DATE, 6);
		assertEquals(new SimpleDateFormat("MM.dd. EE").format(day.getTime()), ((TextView) calendar.getChildAt(6)).getText().toString());
		assertEquals("1", activity.getFavoritesCount().getText().toString());
		assertTrue(activity.findViewById(R.id.liveScoresImage).isSelected());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LivescoreFragment);
		// Startup sends the live feed request only.
		assertEquals("[live.json]", Feed.requests.toString());
	}

	@Test
	public void menuButtonOpensAndClosesTheDrawer() throws Exception {
		MainActivity activity = Feed.launch();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView menu = (ListView) activity.findViewById(R.id.drawer);
		// Builds the first drawer row from the adapter to check its text and icon.
		View row = menu.getAdapter().getView(0, null, menu);
		assertEquals("Football", ((TextView) row.findViewById(R.id.menu_row_text)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.menu_row_image);
		assertEquals(R.drawable.ms_football, shadowOf(icon.getDrawable()).getCreatedFromResId());

		Feed.click(activity, R.id.menu_button);
		// The drawer animates, so isDrawerOpen is read only after slide() lets it finish.
		slide(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		Feed.click(activity, R.id.menu_button);
		slide(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
	}

	/** Lets the drawer's slide run to its end: time passes, and drawing steps its scroller. */
	private static void slide(MainActivity activity) {
		// Two rounds, each of one second of clock and one draw, let the slide reach its end.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void sortDialogOrdersByCountryOrByStartTime() throws Exception {
		// Spain lla starts at 1000, England epl at 3000 and England ech at 2000, with one match
		// per league.
		Feed.body = "[" + Feed.match("1", "Spain", "lla", 1000, "10", "", "") + "," + Feed.match("2", "England", "epl", 3000, "10", "", "")
				+ "," + Feed.match("3", "England", "ech", 2000, "10", "", "") + "]";
		MainActivity activity = Feed.launch();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.liveListView);

		Feed.click(activity, R.id.menu_shield);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter choices = dialog.getListView().getAdapter();
		assertArrayEquals(new Object[] { "By league", "By date", "None" }, new Object[] { choices.getItem(0), choices.getItem(1), choices.getItem(2) });
		// None is checked first, matching the SORT_NONE that Feed.start puts back.
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		// By league puts Spain's group last; the order of the two England groups isn't checked.
		assertTrue(Feed.shown(list), Feed.shown(list).endsWith("[1]"));

		Feed.click(activity, R.id.menu_shield);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// By date orders the groups by start time: 1000, 2000, 3000 gives ids 1, 3 and 2.
		assertEquals("[1][3][2]", Feed.shown(list));
		// The re-sorted list keeps its groups expanded, checked on the last one.
		assertTrue(list.isGroupExpanded(2));
	}
}
