/*
 * Builds and resumes MainActivity and waits with Feed.settle. It then prints the date label and
 * both tab counts, followed by each league header and its match rows. Feed.start is never called,
 * so feed.url must already be set.
 */
package com.landadex.livescore;

import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soldedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host: MainActivity against the feed that feed.url
 * names, printing what the live screen shows. README's start command runs it; the tests don't.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Feed.settle();
		System.out.println(((TextView) activity.findViewById(R.id.liveDateText)).getText() + " | live "
				+ activity.getMatchesCount().getText() + " | my games " + activity.getFavoritesCount().getText());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.liveListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The group view is cast to TextView, as the live list's headers are.
			System.out.println(((TextView) adapter.getGroupView(g, true, null, list)).getText());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				ViewGroup row = (ViewGroup) adapter.getChildView(g, c, false, null, list);
				String line = " ";
				// Each row's first four children are read as TextViews; a row laid out otherwise
				// would make the cast fail.
				for (int i = 0; i < 4; i++) {
					line += " " + ((TextView) row.getChildAt(i)).getText();
				}
				System.out.println(line);
			}
		}
	}
}
