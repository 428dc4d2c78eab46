/*
 * Provides one shared instance that fetches match lists through NetworkManager and keeps a display
 * label for the chosen day. getLivescoreData turns a flat fetched list into a table keyed by
 * LeagueData, which works because LeagueData equality covers only the country and league codes.
 * The Context passed on the first getInstance call is kept for every later network request and for
 * resolving the today string.
 */
package com.landadex.livescore.manager;

import android.content.Context;

import com.soldedor.R;
import com.landadex.livescore.communication.NetworkManager;
import com.landadex.livescore.data.LeagueData;
import com.landadex.livescore.data.MatchData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class LiveScoreManager {
	private static LiveScoreManager instance;
	private Context context;
	private String currentDay;
	
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy EEEE");
	public static final SimpleDateFormat sdfMatch = new SimpleDateFormat("HH:mm dd.MM.yyyy EEEE");
	/**
	 * Only the first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static LiveScoreManager getInstance(Context context) {
		if (instance == null) {
			instance = new LiveScoreManager(context);
		}
		return instance;
	}
	
	private LiveScoreManager(Context context) {
		this.context = context;
		// Setting the label here means getCurrentDay is not null before any caller picks a day.
		setCurrentDay(context, new Date().getTime());
	}
	
	private LiveScoreManager() {

	}
	
	public Hashtable<LeagueData, ArrayList<MatchData>> getLivescoreData(String date) {
		Hashtable<LeagueData, ArrayList<MatchData>> datas = new Hashtable<LeagueData, ArrayList<MatchData>>();
		ArrayList<MatchData> livescoreData = NetworkManager.getInstance(context).getLivescores(date);
		
		for (MatchData data : livescoreData) {
			
			// Matches whose leagues share country and league codes go into one list, kept in the
			// order the network returned them.
			if(!datas.containsKey(data.getLeagueData())) {
				ArrayList<MatchData> currentDatas = new ArrayList<MatchData>();
				currentDatas.add(data);
				datas.put(data.getLeagueData(), currentDatas);
			} else {
				datas.get(data.getLeagueData()).add(data);
			}
		}
		
		return datas;
	}
	
	public ArrayList<MatchData> getLivescoreDatas(ArrayList<String> matchIds) {
		return NetworkManager.getInstance(context).getLivescoresByIds(matchIds);
	}

	public String getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(Context context, long currentDay) {
		
		Calendar calendar = Calendar.getInstance();
		Calendar curCalendar = Calendar.getInstance();
		 
		curCalendar.setTimeInMillis(currentDay);
		
		// Year and day of year are compared in the default time zone. A timestamp from today gives
		// the localized today string, while one from yesterday falls to the sdf pattern of day,
		// month, year and weekday name.
		if (calendar.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == curCalendar.get(Calendar.DAY_OF_YEAR)) {
			this.currentDay =  context.getString(R.string.today);
		} else {
			this.currentDay = sdf.format(new Date(currentDay));
		}
	}
	
	
}
