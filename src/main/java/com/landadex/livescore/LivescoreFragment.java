/*
 * Shows one day's matches, grouped by league, in an expandable list. The fetch runs off the main
 * thread. LoadLivescoreData asks LiveScoreManager for the matches of either a given date or no
 * date. It builds the adapter in the background, then binds it on the main thread, reapplies the
 * stored sort and expands every group. The hosting activity starts new loads on refresh or when a
 * date is picked, and the sort dialog writes a choice shared by all instances.
 */
package com.landadex.livescore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soldedor.R;
import com.landadex.livescore.adapter.LivescoresAdapter;
import com.landadex.livescore.data.LeagueData;
import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.interfaces.CalendarEventHandler;
import com.landadex.livescore.interfaces.MenusEventHandler;
import com.landadex.livescore.manager.LiveScoreManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class LivescoreFragment extends BaseFragment implements MenusEventHandler, CalendarEventHandler {
	private ExpandableListView listView;
	private LivescoresAdapter adapter;
	private View fragmentView;
	private TextView dateText;
	private boolean showAll;
	/**
	 * Static, so a sort picked once is reapplied to every later fragment and reload. The dialog
	 * stores the tapped row index here and also uses this value as its checked row.
	 */
	private static int currentSortChoice = LivescoresAdapter.SORT_NONE;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.livescore_layout, container, false);
		initUi(fragmentView);
		// When activity is null no load starts, and the list stays without an adapter.
		if (activity != null) {
			// The all-games view asks for today's date explicitly. The other view passes no date,
			// which is also the only kind of load that updates the activity's count.
			if (showAll) {
				new LoadLivescoreData().execute(getMainActivity().getTodayDate());
			} else {
				new LoadLivescoreData().execute();
			}
		}
		return fragmentView;
	}

	private void initUi(View view) {
		listView = (ExpandableListView) view.findViewById(R.id.liveListView);
		listView.setGroupIndicator(null);
		dateText = (TextView) view.findViewById(R.id.liveDateText);
		dateText.setText(LiveScoreManager.getInstance(getActivity()).getCurrentDay());
	}

	

	class LoadLivescoreData extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showProgressDialog();
		}

		@Override
		protected Void doInBackground(String... params) {
			// An empty params array becomes a null date for the manager.
			Hashtable<LeagueData, ArrayList<MatchData>> datas = LiveScoreManager.getInstance(activity).getLivescoreData(params.length>0?params[0]:null);
			// The adapter field is replaced on the worker thread, but it only reaches the list in
			// onPostExecute.
			adapter = new LivescoresAdapter(activity, datas);
			// A dated load leaves the stored count as the last undated load set it.
			if(params.length==0){
				getMainActivity().setLivescoresCount(adapter.getAllCount());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The label is read again because the day may have been changed through setCurrentDay
			// while the load ran.
			dateText.setText(LiveScoreManager.getInstance(getActivity()).getCurrentDay());
			if(!showAll){
				getMainActivity().getMatchesCount().setText(""+getMainActivity().getLivescoresCount());
			}
			activity.cancelProgressDialog();
			listView.setAdapter(adapter);
			// The sort is applied after setAdapter, so the list shows the sorted groups.
			if (currentSortChoice != LivescoresAdapter.SORT_NONE) {
				adapter.sort(currentSortChoice);
			}
			// Expand all groups
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	@Override
	public void onLeaguesPressed() {
		showSortDialog();
	}

	@Override
	public void onRefreshPressed() {
		new LoadLivescoreData().execute();
	}

	@Override
	public void onCalendarPressed() {

	}

	@Override
	public void onDateSelected(String date) {
		new LoadLivescoreData().execute(date);
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}
	
	public void showSortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String[] choices = { getString(R.string.sort_by_league), getString(R.string.sort_by_date), getString(R.string.none) };
		builder.setTitle(getString(R.string.choose_sort_leagues));
		// Rows are 0 for league, 1 for date and 2 for none. The tapped row sorts the current
		// adapter at once and re-expands groups, which sorting may have collapsed.
		builder.setSingleChoiceItems(choices, currentSortChoice, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currentSortChoice = which;
				adapter.sort(currentSortChoice);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
