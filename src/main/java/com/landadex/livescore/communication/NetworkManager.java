/*
 * Fetches match lists from a JSON web API and turns them into MatchData objects with their
 * MatchEvent lists. getLivescores loads either the live feed or one date's schedule, and
 * getLivescoresByIds loads chosen matches. Both send a GET through makeGet and parse the same
 * array layout. getInstance hands out a single shared instance, and each fetch blocks until its
 * request finishes.
 */
package com.landadex.livescore.communication;

import android.content.Context;

import com.landadex.livescore.constants.Constants;
import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.data.MatchEvent;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkManager {

	private static NetworkManager instance;
	
	private Context context;
	
	/**
	 * The first caller's context is kept in the shared instance; later calls ignore their context
	 * argument.
	 */
	public static NetworkManager getInstance(Context context){
		if(instance==null){
			instance=new NetworkManager(context);
		}
		return instance;
	}
	
	private NetworkManager(){
		
	}
	
	private NetworkManager(Context context){
		this.context=context;
	}
	
	/**
	 * A non-null date is appended as is to the schedule URL, while null selects the live feed. The
	 * method returns an empty list if the request fails. If parsing throws midway, the one catch
	 * ends the loop but keeps the matches already added.
	 */
	public ArrayList<MatchData> getLivescores(String date){
		ArrayList<MatchData> datas=new ArrayList<MatchData>();
		String url;
		if(date!=null){
			url=Constants.MAIN_URL+Constants.SCHEDULE_URL+date;
		}else{
			url=Constants.MAIN_URL+Constants.LIVESCORE_URL;
		}
		
		HttpResponse resp=makeGet(url);
		if(resp!=null){
			try {
				String strResp=EntityUtils.toString(resp.getEntity());
				JSONObject jobj;
				JSONArray jmatches;
				JSONArray jEvents;
				// The body must be a top-level JSON array of match objects; anything else throws
				// and yields an empty list.
				jmatches=new JSONArray(strResp);
				for(int i=0;i<jmatches.length();i++){
					jobj=jmatches.getJSONObject(i);
					MatchData data=new MatchData();
					// optString returns "" for a missing key, so no field set here is null; a JSON
					// null can still come through as the text "null", which is why league_name is
					// checked below.
					data.getLeagueData().setCountryCode(jobj.optString("country_code"));
					data.getLeagueData().setCountryName(jobj.optString("country_name"));
					data.setCurrentScore(jobj.optString("current_score"));
					data.setGuestTeam(jobj.optString("guest_team"));
					data.setGuestTeamId(jobj.optString("guest_team_id"));
					data.setHomeTeam(jobj.optString("home_team"));
					data.setHomeTeamId(jobj.optString("home_team_id"));
					data.setInfo(jobj.optString("info"));
					data.getLeagueData().setLeagueBColor(jobj.optString("b_color"));
					data.getLeagueData().setLeagueCode(jobj.optString("league_code"));
					data.getLeagueData().setLeagueFColor(jobj.optString("f_color"));
					data.getLeagueData().setLeagueName(jobj.optString("league_name"));
					
					// Only the league name is cleared of the "null" text; the colour fields rely
					// on the same check in LivescoresAdapter.
					if(data.getLeagueData().getLeagueName().equals("null")){
						data.getLeagueData().setLeagueName("");
					}
					data.setMatchId(jobj.optString("match_id"));
					data.setPreviousScore(jobj.optString("previous_score"));
					data.setStartTime(jobj.optString("start_time"));
					data.setStatus(jobj.optString("status"));
					data.setTime(jobj.optString("time"));
					// optJSONArray returns null when events is absent or not an array, so such a
					// match keeps an empty event list.
					jEvents=jobj.optJSONArray("events");
					//events
					if(jEvents!=null){
						for(int j=0;j<jEvents.length();j++){
							JSONObject jEvent=jEvents.getJSONObject(j);
							MatchEvent event=new MatchEvent();
							event.setEventTeam(jEvent.optString("event_team"));
							event.setTime(jEvent.optString("minute"));
							event.setGuestScore(jEvent.optString("guest_team_score"));
							event.setHomeScore(jEvent.optString("home_team_score"));
							event.setPlayerGuest(jEvent.optString("player_guest"));
							event.setPlayerHome(jEvent.optString("player_home"));
							// A missing or non-numeric event_type is logged, and the event is
							// still added with MatchEvent's default type.
							try{
								event.setType(Integer.parseInt(jEvent.optString("event_type")));
							}catch(Exception ex){
								ex.printStackTrace();
							}
							data.getEvents().add(event);
						}
					}
					datas.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return datas;
	}
	
	/**
	 * A null or empty id list returns an empty list without any request. Ids are joined with
	 * commas, so ["12","34"] gives "12,34", and the result is appended to the matches URL. The
	 * response is parsed exactly as in getLivescores.
	 */
	public ArrayList<MatchData> getLivescoresByIds(ArrayList<String> matchIds){
		ArrayList<MatchData> datas=new ArrayList<MatchData>();
		if(matchIds==null || matchIds.size()==0){
			return datas;
		}
		String strAfter="";
		for(int i=0;i<matchIds.size();i++){
			String id=matchIds.get(i);
			strAfter+=id;
			if(i<matchIds.size()-1){
				strAfter+=",";
			}
		}
		String url=Constants.MAIN_URL+Constants.MATCHES_URL+strAfter;
		
		HttpResponse resp=makeGet(url);
		if(resp!=null){
			try {
				String strResp=EntityUtils.toString(resp.getEntity());
				JSONObject jobj;
				JSONArray jmatches;
				JSONArray jEvents;
				jmatches=new JSONArray(strResp);
				for(int i=0;i<jmatches.length();i++){
					jobj=jmatches.getJSONObject(i);
					MatchData data=new MatchData();
					data.getLeagueData().setCountryCode(jobj.optString("country_code"));
					data.getLeagueData().setCountryName(jobj.optString("country_name"));
					data.setCurrentScore(jobj.optString("current_score"));
					data.setGuestTeam(jobj.optString("guest_team"));
					data.setGuestTeamId(jobj.optString("guest_team_id"));
					data.setHomeTeam(jobj.optString("home_team"));
					data.setHomeTeamId(jobj.optString("home_team_id"));
					data.setInfo(jobj.optString("info"));
					data.getLeagueData().setLeagueBColor(jobj.optString("b_color"));
					data.getLeagueData().setLeagueCode(jobj.optString("league_code"));
					data.getLeagueData().setLeagueFColor(jobj.optString("f_color"));
					data.getLeagueData().setLeagueName(jobj.optString("league_name"));
					if(data.getLeagueData().getLeagueName().equals("null")){
						data.getLeagueData().setLeagueName("");
					}
					data.setMatchId(jobj.optString("match_id"));
					data.setPreviousScore(jobj.optString("previous_score"));
					data.setStartTime(jobj.optString("start_time"));
					data.setStatus(jobj.optString("status"));
					data.setTime(jobj.optString("time"));
					jEvents=jobj.optJSONArray("events");
					//events
					if(jEvents!=null){
						for(int j=0;j<jEvents.length();j++){
							JSONObject jEvent=jEvents.getJSONObject(j);
							MatchEvent event=new MatchEvent();
							event.setEventTeam(jEvent.optString("event_team"));
							event.setTime(jEvent.optString("minute"));
							event.setGuestScore(jEvent.optString("guest_team_score"));
							event.setHomeScore(jEvent.optString("home_team_score"));
							event.setPlayerGuest(jEvent.optString("player_guest"));
							event.setPlayerHome(jEvent.optString("player_home"));
							try{
								event.setType(Integer.parseInt(jEvent.optString("event_type")));
							}catch(Exception ex){
								ex.printStackTrace();
							}
							data.getEvents().add(event);
						}
					}
					datas.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return datas;
	}
	
	/**
	 * A new client is made per call; the body is read into memory and the client's connections are
	 * closed before returning. Any HTTP status is returned as is; only a thrown exception from the
	 * request yields null, which callers treat as no data.
	 */
	private HttpResponse makeGet(String url){
		HttpClient httpClient=new DefaultHttpClient();
		HttpGet httpget=new HttpGet(url);
		httpget.setHeader("Accept", "application/json");
		httpget.setHeader("Content-Type", "application/json");
		HttpResponse response = null;
		try{
			response=httpClient.execute(httpget);
			// Buffering copies the body before the finally block shuts the connection manager
			// down; without it, the caller's EntityUtils.toString would read from a closed
			// connection.
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}
}
