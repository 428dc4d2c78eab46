/*
 * Shows matches grouped in an expandable list, either by league or by kickoff time. The caller
 * passes a table mapping each league to its matches; the constructor and updateDatas copy its keys
 * into countries and sortedCountries, and sort chooses the grouping mode and builds the ordering
 * that mode needs before refreshing the list. Every getter branches on sortType to pick the same
 * group list, so getGroupCount, getChildrenCount, getChild, getChildView and getGroupView must
 * stay in step. Child rows show the score, both teams and a time, open match details when the
 * match is live, and toggle a stored favourite.
 */
package com.landadex.livescore.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.soldedor.R;
import com.landadex.livescore.DetailedMatchFragment;
import com.landadex.livescore.MainActivity;
import com.landadex.livescore.data.LeagueData;
import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.manager.LiveScoreManager;
import com.landadex.livescore.manager.SQLManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

public class LivescoresAdapter extends BaseExpandableListAdapter{

	public static final int SORT_BY_LEAGUE=0;
	public static final int SORT_BY_DATE=1;
	public static final int SORT_NONE=2;
	/**
	 * League-to-matches table as passed in, stored by reference, so the match lists inside are the
	 * caller's own.
	 */
	private Hashtable<LeagueData, ArrayList<MatchData>> datas;
	/**
	 * Keys of datas in the hashtable's iteration order; used directly for SORT_NONE and as the
	 * source when grouping by date.
	 */
	private ArrayList<LeagueData> countries;
	/**
	 * Distinct start_time strings, in ascending order after sort(SORT_BY_DATE); group i in date
	 * mode is the i-th entry here.
	 */
	private ArrayList<String> sortedDates;
	/**
	 * Maps each start_time string to every match sharing it; rebuilt on each sort(SORT_BY_DATE).
	 */
	private Hashtable<String, ArrayList<MatchData>> sortedDatas;
	/**
	 * Same leagues as countries, reordered in place by country name in sort(SORT_BY_LEAGUE).
	 */
	private ArrayList<LeagueData> sortedCountries;
	private Activity context;
	/**
	 * Defaults to 0, which is SORT_BY_LEAGUE, so until sort is first called the groups follow
	 * sortedCountries in its unsorted key order.
	 */
	private int sortType;
	
	public LivescoresAdapter(Activity context,Hashtable<LeagueData, ArrayList<MatchData>> datas){
		this.datas=datas;
		this.context=context;
		sortedDatas=new Hashtable<String, ArrayList<MatchData>>();
		sortedCountries=new ArrayList<LeagueData>();
		sortedDates=new ArrayList<String>();
		countries=new ArrayList<LeagueData>();
		for(LeagueData data:datas.keySet()){
			countries.add(data);
		}
		sortedCountries.addAll(countries);
	}
	
	/**
	 * Replaces the data and resets both league lists but keeps sortType and does no reordering;
	 * call sort again to re-sort leagues or to rebuild the date groups, which otherwise still hold
	 * matches from the earlier data.
	 */
	public void updateDatas(Hashtable<LeagueData, ArrayList<MatchData>> datas){
		this.datas=datas;
		countries.clear();
		for(LeagueData data:datas.keySet()){
			countries.add(data);
		}
		sortedCountries.clear();
		sortedCountries.addAll(countries);
		notifyDataSetChanged();
	}

	/**
	 * Total number of matches over all leagues, whatever the sort mode.
	 */
	public int getAllCount(){
		int size=0;
		for(LeagueData data:datas.keySet()){
			size+=datas.get(data).size();
		}
		return size;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(sortType==SORT_BY_LEAGUE){
			return datas.get(sortedCountries.get(groupPosition)).get(childPosition);
		}else if(sortType==SORT_BY_DATE){
			return sortedDatas.get(sortedDates.get(groupPosition)).get(childPosition);
		}else{
			return datas.get(countries.get(groupPosition)).get(childPosition);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Resolves the match the same way getChild does and reuses the row's ChildViewHolder when a
	 * view is passed in. Every field and listener is set again on each call, because a recycled
	 * row may have shown another match.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		final MatchData data;
		if(sortType==SORT_BY_DATE){
			data=sortedDatas.get(sortedDates.get(groupPosition)).get(childPosition);
		}else if(sortType==SORT_BY_LEAGUE){
			data=datas.get(sortedCountries.get(groupPosition)).get(childPosition);
		}else{
			data=datas.get(countries.get(groupPosition)).get(childPosition);
		}

		ChildViewHolder holder;
		String strTime=null;
		boolean isLive=false;
		Date d;
		if(view==null){
			view=context.getLayoutInflater().inflate(R.layout.match_row, null);
			holder=new ChildViewHolder();
			holder.guest=(TextView)view.findViewById(R.id.guestTeam);
			holder.home=(TextView)view.findViewById(R.id.homeTeam);
			holder.score=(TextView)view.findViewById(R.id.scoreText);
			holder.time=(TextView)view.findViewById(R.id.timeText);
			holder.favButton=(Button)view.findViewById(R.id.favButton);
			view.setTag(holder);
		}else{
			holder=(ChildViewHolder)view.getTag(); 
		}
		holder.score.setText(data.getCurrentScore());
		holder.guest.setText(data.getGuestTeam());
		holder.home.setText(data.getHomeTeam());
		
		// A non-empty time marks a live match, so its running time is shown and the row opens
		// details. Otherwise start_time holds epoch seconds: "1400000000" becomes 1400000000000 ms
		// before it is formatted with LiveScoreManager.sdfMatch. A non-numeric value throws
		// NumberFormatException here.
		if(data.getTime()!=null && !data.getTime().equals("")){
			strTime=data.getTime();
			isLive=true;
		}else {
			long timeLong=Long.parseLong(data.getStartTime());
			timeLong=timeLong*1000;
			d=new Date(timeLong);
			strTime=LiveScoreManager.sdfMatch.format(d);
		}
		if(strTime!=null){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(strTime);
		}else{
			holder.time.setVisibility(View.GONE);
		}

		// Non-live rows get a listener that does nothing, so a recycled view does not keep the
		// detail listener from a live match.
		if(isLive){
			// The cast requires the hosting Activity to be MainActivity.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DetailedMatchFragment fragment=new DetailedMatchFragment();
					fragment.setMatchData(data);
					((MainActivity)context).showFragmentAndAddToBackstack(fragment);
				}
			});
		}else{
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			}

		//favorite stuff
		final ChildViewHolder fHolder=holder;
		// Toggles the favourite in the SQLManager store, swaps the icon to match, then refreshes
		// the favourites counter shown by MainActivity.
		holder.favButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SQLManager.getInstance(context).isFavorite(data)){
					SQLManager.getInstance(context).removeItem(data);
					fHolder.favButton.setBackgroundResource(R.drawable.favorite);
				}else{
					SQLManager.getInstance(context).addItem(data);
					fHolder.favButton.setBackgroundResource(R.drawable.ms_my_games_s);
				}
				((MainActivity)context).getFavoritesCount().setText(SQLManager.getInstance(context).getFavoritesCount()+"");
			}
		});
		// The icon is set from the stored state on every bind, since the view may be recycled from
		// another match.
		if(SQLManager.getInstance(context).isFavorite(data)){
			holder.favButton.setBackgroundResource(R.drawable.ms_my_games_s);
		}else{
			holder.favButton.setBackgroundResource(R.drawable.favorite);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(sortType==SORT_BY_LEAGUE){
			return datas.get(sortedCountries.get(groupPosition)).size();
		}else if(sortType==SORT_BY_DATE){
			return sortedDatas.get(sortedDates.get(groupPosition)).size();
		}else{
			return datas.get(countries.get(groupPosition)).size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * In date mode each distinct start time is one group; in the other modes each league key is
	 * one group.
	 */
	@Override
	public int getGroupCount() {
		if(sortType==SORT_BY_DATE){
			return sortedDatas.keySet().size();
		}else{
			return datas.keySet().size();
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Builds a header either from a league, showing country and league name in its colours, or
	 * from a start time formatted as day.month.year hours:minutes.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LeagueData data=null;
		String date=null;
		if(sortType==SORT_BY_DATE){
			date=sortedDates.get(groupPosition);
		}else if(sortType==SORT_BY_LEAGUE){
			data=sortedCountries.get(groupPosition);
		}else{
			data=countries.get(groupPosition);
		}
		// A new group row is inflated on every call; convertView is not reused.
		View view=context.getLayoutInflater().inflate(R.layout.country_row, null);
		TextView text=(TextView)view.findViewById(R.id.countryName);
		if(data!=null){
			text.setText(data.getCountryName()+" - "+data.getLeagueName());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			// Colours arrive as hex text without '#'. Empty text and the literal text "null" fall
			// back to the app's colour resources, and any other value that is not valid hex makes
			// Color.parseColor throw.
			if(data.getLeagueBColor()!=null && !data.getLeagueBColor().equals("") && !data.getLeagueBColor().equals("null")){
				view.setBackgroundColor(Color.parseColor("#"+data.getLeagueBColor()));
			}else{
				view.setBackgroundColor(context.getResources().getColor(R.color.country_row_background));
			}
			if(data.getLeagueFColor()!=null && !data.getLeagueFColor().equals("") && !data.getLeagueFColor().equals("null")){
				text.setTextColor(Color.parseColor("#"+data.getLeagueFColor()));
			}else{
				text.setTextColor(context.getResources().getColor(R.color.text_black_message));
			}
		}else{
			SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm");
			// The date key is in epoch seconds, so it is scaled to milliseconds, as in
			// getChildView.
			text.setText(sdf.format(new Date(Long.parseLong(date)*1000)));
			view.setBackgroundColor(context.getResources().getColor(R.color.country_row_background));
			text.setTextColor(context.getResources().getColor(R.color.text_black_message));
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class ChildViewHolder{
		TextView time;
		TextView score;
		TextView home;
		TextView guest;
		Button favButton;
	}
	
	/**
	 * Stores the mode, then prepares its ordering. League mode sorts sortedCountries by country
	 * name; date mode regroups every match by its start_time string and orders the keys
	 * numerically. SORT_NONE needs no work, because the getters then read countries directly.
	 */
	public void sort(int type){
		sortType=type;
		if(type==SORT_BY_LEAGUE){
			Collections.sort(sortedCountries,new Comparator<LeagueData>() {

				@Override
				public int compare(LeagueData lhs, LeagueData rhs) {
					return lhs.getCountryName().compareTo(rhs.getCountryName());
				}
			});
		}else if(type==SORT_BY_DATE){
			sortedDates.clear();
			sortedDatas.clear();
			// Matches are appended to their time group in countries order, so rows that share a
			// kickoff time follow the league iteration order.
			for(LeagueData data:countries){
				ArrayList<MatchData> matchDatas=datas.get(data);
				for(MatchData md:matchDatas){
					ArrayList<MatchData> mdarr;
					if(!sortedDates.contains(md.getStartTime())){
						sortedDates.add(md.getStartTime());
						mdarr=new ArrayList<MatchData>();
						mdarr.add(md);
						sortedDatas.put(md.getStartTime(),mdarr);
					}else{
						sortedDatas.get(md.getStartTime()).add(md);
					}
				}
			}
			// Keys are compared as longs rather than as strings, so "999" sorts before "1000".
			Collections.sort(sortedDates,new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return Long.parseLong(lhs)>Long.parseLong(rhs)?1:-1;
				}
			});
		}
		
		notifyDataSetChanged();
	}
}
