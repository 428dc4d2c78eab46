/*
 * Hosts the title bar, drawer menu, three tabs, a collapsible row of dates and one content
 * fragment in R.id.fragment. onClick routes every title-bar and tab click. It forwards refresh and
 * leagues presses to the current fragment when that fragment implements MenusEventHandler, and it
 * swaps in a new fragment for each tab. Date rows built at start-up map by index to timestamps in
 * calendarsDates. Picking a row stores the day in LiveScoreManager and sends a yyyy-MM-dd string
 * to the current fragment. mCurrentFragment and mFragmentStack record what is shown, and fragments
 * use the progress dialog and livescoresCount exposed here.
 */
package com.landadex.livescore;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.R;
import com.landadex.livescore.adapter.MenuAdapter;
import com.landadex.livescore.interfaces.CalendarEventHandler;
import com.landadex.livescore.interfaces.MenusEventHandler;
import com.landadex.livescore.manager.LiveScoreManager;
import com.landadex.livescore.manager.SQLManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends FragmentActivity implements OnClickListener {
	private DrawerLayout drawer;
	private MenuAdapter menuAdapter;
	private ListView menuList;
	private ImageView myScoresImage, allScoresImage, liveScoresImage, refreshButton, menuButton, leagesButton, calendarButton;
	private LinearLayout calendarLayout;
	private TextView matchesCount, favoritesCount;

	protected FragmentManager mFragmentManager;
	protected ArrayList<BaseFragment> mFragmentStack;
	protected FragmentTransaction mTransaction;
	protected ProgressDialog pd;
	protected BaseFragment mCurrentFragment;

	// Helper Variables
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM.dd. EE");
	/**
	 * Slot i holds the timestamp for calendar row i. With a threshold of 3, slots 0 to 2 are past
	 * days, 3 is today and 4 to 6 are future days.
	 */
	private ArrayList<Long> calendarsDates = new ArrayList<Long>();
	/**
	 * Public so fragments can format request dates the same way, as getTodayDate does.
	 */
	public static final SimpleDateFormat sdfRequest = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Written by LivescoreFragment after an undated load and shown in matchesCount.
	 */
	private int livescoresCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Init Drawer
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuList = (ListView) findViewById(R.id.drawer);
		menuAdapter = new MenuAdapter(this);
		menuList.setAdapter(menuAdapter);
		// The first drawer row starts checked.
		menuList.setItemChecked(0, true);
		// Init Progress Dialog
		pd = new ProgressDialog(this);
		pd.setMessage("Please wait...");
		// Set fragment manager and Custom Title
		mFragmentManager = getSupportFragmentManager();
		mFragmentStack = new ArrayList<BaseFragment>();
		// Init and Add Title Bar
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customTitleView = inflater.inflate(R.layout.title_layout, null);
		// Set Details and Click Listeners
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		getActionBar().setCustomView(customTitleView, layout);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.title_background)));

		leagesButton = (ImageView) customTitleView.findViewById(R.id.menu_shield);
		leagesButton.setOnClickListener(this);
		menuButton = (ImageView) customTitleView.findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		refreshButton = (ImageView) customTitleView.findViewById(R.id.menu_refresh);
		refreshButton.setOnClickListener(this);
		calendarButton = (ImageView) customTitleView.findViewById(R.id.menu_calendar);
		calendarButton.setOnClickListener(this);
		myScoresImage = (ImageView) findViewById(R.id.myMatchesImage);
		myScoresImage.setOnClickListener(this);
		allScoresImage = (ImageView) findViewById(R.id.allGamesImage);
		allScoresImage.setOnClickListener(this);
		liveScoresImage = (ImageView) findViewById(R.id.liveScoresImage);
		liveScoresImage.setOnClickListener(this);
		calendarLayout = (LinearLayout) findViewById(R.id.calendar_layout);
		matchesCount = (TextView) findViewById(R.id.matchesCount);
		favoritesCount = (TextView) findViewById(R.id.favoritesCount);

		// set count between tabs
		favoritesCount.setText(SQLManager.getInstance(this).getFavoritesCount() + "");
		// Set Livescore selected
		liveScoresImage.setSelected(true);

		// Init Calendar Views for selection and show the live scores at start
		// up
		initCalendarViews(3);
		// The app opens on the live tab, which was already marked selected above.
		LivescoreFragment fragment = new LivescoreFragment();
		showFragment(fragment);
	}

	/**
	 * Exactly one tab ends up selected, and any open date row is hidden as a side effect of
	 * switching.
	 */
	private void updateClickedTab(View view) {
		liveScoresImage.setSelected(false);
		allScoresImage.setSelected(false);
		myScoresImage.setSelected(false);
		view.setSelected(true);
		calendarLayout.setVisibility(View.GONE);
	}

	// Fragment Handling Methods
	public void showFragment(BaseFragment fragment) {
		// init is called before the transaction, so whatever it sets up on the fragment is in
		// place before the fragment's view is created.
		fragment.init(this);
		mTransaction = mFragmentManager.beginTransaction();
		mTransaction.replace(R.id.fragment, fragment);
		mCurrentFragment = fragment;
		// Only one fragment stays in the list
		mFragmentStack.clear();
		mFragmentStack.add(fragment);
		// Allowing state loss lets a commit happen after the activity has saved its state without
		// throwing, at the cost of losing the change if that state is restored.
		mTransaction.commitAllowingStateLoss();
	}

	public void showFragmentAndClear(BaseFragment fragment) {
		fragment.init(this);
		mTransaction = mFragmentManager.beginTransaction();
		// The current fragment is removed in the same transaction that adds the new one.
		if (mCurrentFragment != null) {
			mTransaction.remove(mCurrentFragment);
		}
		mTransaction.replace(R.id.fragment, fragment);
		mCurrentFragment = fragment;
		// Only one fragment stays in the list
		mFragmentStack.clear();
		mFragmentStack.add(fragment);
		mTransaction.commitAllowingStateLoss();
	}

	/**
	 * The back-stack entry and the fragment's tag are both named after the class, so an immediate
	 * pop can find the fragment by the entry's name. mFragmentStack grows so that a queued pop can
	 * find the previous fragment.
	 */
	public void showFragmentAndAddToBackstack(BaseFragment fragment) {
		fragment.init(this);
		mTransaction = mFragmentManager.beginTransaction();
		mTransaction.replace(R.id.fragment, fragment, fragment.getClass().getName());
		mTransaction.addToBackStack(fragment.getClass().getName());
		mCurrentFragment = fragment;
		mTransaction.commitAllowingStateLoss();
		// The list is appended to after commit, but commit only schedules the transaction, so both
		// updates are in place before the back stack changes.
		mFragmentStack.add(fragment);
	}

	public void removeAllFromBackstack() {
		// popBackStack only queues a pop, so the entry count does not drop inside the loop, and
		// one pop is queued per entry, for example 3 pops for 3 entries. mFragmentStack and
		// mCurrentFragment are left as they were.
		for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++) {
			mFragmentManager.popBackStack();
		}
	}

	// Specify if the operation should be executed immediately or not
	public boolean removeOnlyLastFromBackstack(boolean toDoImmediatelly) {
		// An immediate pop updates the manager at once, so the new top entry's name can be used as
		// a tag. This works because showFragmentAndAddToBackstack uses the class name for both.
		if (toDoImmediatelly) {
			mFragmentManager.popBackStackImmediate();
			if (mFragmentManager.getBackStackEntryCount() > 0) {
				String tag = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName();
				mCurrentFragment = (BaseFragment) mFragmentManager.findFragmentByTag(tag);
			} else {
				mCurrentFragment = null;
			}
		} else {
			// A queued pop has not run yet, so the previous fragment is taken from mFragmentStack.
			// For [A, B, C], C is dropped and B becomes current. With one element the list empties
			// but mCurrentFragment is kept.
			mFragmentManager.popBackStack();
			if (mFragmentStack.size() > 1) {
				mFragmentStack.remove(mFragmentStack.size() - 1);
				mCurrentFragment = mFragmentStack.get(mFragmentStack.size() - 1);
			} else if (mFragmentStack.size() == 1) {
				mFragmentStack.remove(0);
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shown dialog is cancelled so its window does not stay attached to the destroyed
		// activity.
		if (pd.isShowing()) {
			pd.cancel();
		}
	}

	// Progress Dialog methods
	public void showProgressDialog() {
		pd.show();
	}

	public void cancelProgressDialog() {
		pd.cancel();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored references.
		if (v == calendarButton) {
			// Toogle showing the calendar
			if (calendarLayout.getVisibility() == View.VISIBLE) {
				calendarLayout.setVisibility(View.GONE);
			} else {
				calendarLayout.setVisibility(View.VISIBLE);
			}
		} else if (v == menuButton) {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			} else {
				drawer.openDrawer(Gravity.LEFT);
			}
		} else if (v == refreshButton) {
			// Fragments without MenusEventHandler ignore refresh, but the date row is hidden
			// either way.
			if (mCurrentFragment instanceof MenusEventHandler) {
				((MenusEventHandler) mCurrentFragment).onRefreshPressed();
			}
			calendarLayout.setVisibility(View.GONE);
		} else if (v == leagesButton) {
			if (mCurrentFragment instanceof MenusEventHandler) {
				((MenusEventHandler) mCurrentFragment).onLeaguesPressed();
			}
		} 
		else if (v == myScoresImage) {
			updateClickedTab(myScoresImage);
			FavoritesFragment fragment = new FavoritesFragment();
			showFragment(fragment);
		} 
		else if (v == liveScoresImage) {
			updateClickedTab(liveScoresImage);
			// The day is reset to now before the new fragment reads it in initUi, so a previously
			// picked date does not remain in the label.
			LiveScoreManager.getInstance(this).setCurrentDay(this, System.currentTimeMillis());
			LivescoreFragment fragment = new LivescoreFragment();
			showFragment(fragment);
		}
		else if (v == allScoresImage) {
			updateClickedTab(allScoresImage);
			// Today's schedule is loaded, so the label goes back to today after a picked day.
			LiveScoreManager.getInstance(this).setCurrentDay(this, System.currentTimeMillis());
			LivescoreFragment fragment = new LivescoreFragment();
			// setShowAll must come before showFragment, because onCreateView reads the flag when
			// it decides whether to pass today's date.
			fragment.setShowAll(true);
			showFragment(fragment);
		}
	}

	private void initCalendarViews(int threshHold) {
		// Views are cleared, but calendarsDates keeps its entries, so row indexes line up with
		// slots only on the first call.
		calendarLayout.removeAllViews();
		// add days before today
		Calendar cal = Calendar.getInstance();
		// cal is recreated after each row, so every offset counts from now instead of adding up.
		// For i = 3 the row is three days back, then a fresh instance gives two days back. A
		// lenient Calendar moves a day below 1 into the previous month.
		for (int i = threshHold; i > 0; i--) {
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - i);
			addCalendarRow(sdf.format(cal.getTime()), calendarsDates.size());
			calendarsDates.add(cal.getTimeInMillis());
			cal = Calendar.getInstance();
		}
		// add today
		addCalendarRow(getString(R.string.today), calendarsDates.size());
		// Today's slot stores the current time of day, not midnight.
		calendarsDates.add(Calendar.getInstance().getTimeInMillis());
		// add future days
		for (int i = 1; i <= threshHold; i++) {
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + i);
			addCalendarRow(sdf.format(cal.getTime()), calendarsDates.size());
			calendarsDates.add(cal.getTimeInMillis());
			cal = Calendar.getInstance();
		}
	}

	/**
	 * The caller passes the list size before adding, so index is the slot this row's timestamp
	 * will occupy.
	 */
	private void addCalendarRow(String text, final int index) {
		TextView dateText = new TextView(this);
		// Ten density-independent pixels become device pixels, for example 20 px at density 2.0.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		dateText.setPadding(padding, padding, padding, padding);
		dateText.setTextColor(Color.WHITE);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		dateText.setText(text);
		dateText.setTypeface(dateText.getTypeface(), Typeface.BOLD);
		dateText.setGravity(Gravity.CENTER);
		// Set click listener
		dateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarLayout.setVisibility(View.GONE);
				// If the current fragment cannot take dates, the tap only hides the row.
				if (mCurrentFragment instanceof CalendarEventHandler) {
					String dateText = sdfRequest.format(new Date(calendarsDates.get(index)));
					// Set this as the current day
					LiveScoreManager.getInstance(MainActivity.this).setCurrentDay(MainActivity.this, calendarsDates.get(index));
					// A picked day is shown under the all-games tab. updateClickedTab hides the
					// date row again, which has no further effect.
					updateClickedTab(allScoresImage);
					((CalendarEventHandler) mCurrentFragment).onDateSelected(dateText);
				}

			}
		});
		calendarLayout.addView(dateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Uses the same format as the date rows, so LivescoreFragment can pass the result as a request
	 * date.
	 */
	protected String getTodayDate() {
		Calendar cal = Calendar.getInstance();
		return sdfRequest.format(cal.getTime());
	}

	public TextView getMatchesCount() {
		return matchesCount;
	}

	public ImageView getCalendarButton() {
		return calendarButton;
	}

	public void setCalendarButton(ImageView calendarButton) {
		this.calendarButton = calendarButton;
	}

	public TextView getFavoritesCount() {
		return favoritesCount;
	}

	public void setLivescoresCount(int livescoresCount) {
		this.livescoresCount = livescoresCount;
	}

	public int getLivescoresCount() {
		return livescoresCount;
	}
}
