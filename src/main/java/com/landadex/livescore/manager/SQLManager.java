/*
 * Stores favorite matches in a local SQLite database of three tables: matches, their events and
 * one league row per match, linked only by a match_id text column. A single shared instance wraps
 * a SQLiteOpenHelper. Every public method is synchronized, opens the writable database, does its
 * work and closes it again, so _db is only valid inside one call. addItem and updateItem write one
 * match row, one row per event and at most one league row. getAllFavorites rebuilds MatchData
 * objects by querying the two child tables for each stored match.
 */
package com.landadex.livescore.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landadex.livescore.data.LeagueData;
import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.data.MatchEvent;

import java.util.ArrayList;

public class SQLManager {
	private static SQLManager _instance;
	private DatabaseHelper _dbHelper;
	/**
	 * Reassigned at the start of every public method and closed at its end, so no method may rely
	 * on a value left by another.
	 */
	private SQLiteDatabase _db;

	public static final String DATABASE_NAME = "items.db";

	/**
	 * onCreate builds the full schema at this version, so onUpgrade runs only after this number is
	 * raised on a device that already has the file.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * These strings are the stored column and table names. Changing one makes databases created
	 * earlier miss that column.
	 */
	public static final String TABLE_MATCHES = "matches";
	public static final String ITEM_DB_ID = "db_id";
	public static final String ITEM_HOME_TEAM = "home_team";
	public static final String ITEM_HOME_TEAM_ID = "home_team_id";
	public static final String ITEM_GUEST_TEAM = "gueast_team";
	public static final String ITEM_GUEST_TEAM_ID = "gueast_team_id";
	/**
	 * isFavorite and getAllFavorites also write the literal match_id and matches in their SQL, so
	 * those spots must change together with these constants.
	 */
	public static final String ITEM_MATCH_ID = "match_id";
	public static final String ITEM_TIME = "time";
	public static final String ITEM_START_TIME = "start_time";
	public static final String ITEM_STATUS = "status";
	public static final String ITEM_INFO = "info";
	public static final String ITEM_CURRENT_SCORE = "current_score";
	public static final String ITEM_PREVIOUS_SCORE = "prev_score";

	public static final String TABLE_MATCH_DATAS = "matchDatas";

	public static final String EVENT_DB_ID = "db_id";
	public static final String EVENT_MATCH_ID = "match_id";
	public static final String EVENT_TIME = "time";
	public static final String EVENT_TYPE = "type";
	public static final String EVENT_EVENT_TEAM = "event_team";
	public static final String EVENT_PLAYER_HOME = "player_home";
	public static final String EVENT_PLAYER_GUEST = "player_guest";
	public static final String EVENT_HOME_SCORE = "home_score";
	public static final String EVENT_GUEST_SCORE = "guest_score";

	public static final String TABLE_LEAGUE_DATA = "leagueDatas";

	public static final String LEAGUE_DB_ID = "db_id";
	public static final String LEAGUE_MATCH_ID = "match_id";
	public static final String LEAGUE_COUNTRY_NAME = "country_name";
	public static final String LEAGUE_COUNTRY_CODE = "country_code";
	public static final String LEAGUE_LEAGUE_COLOR_F = "leagu_color_f";
	public static final String LEAGUE_LEAGUE_COLOR_B = "leagu_color_b";
	public static final String LEAGUE_NAME = "league_name";
	public static final String LEAGUE_CODE = "league_code";

	/**
	 * match_id carries no unique constraint, so inserting the same match twice stores two rows,
	 * each with its own autoincrement db_id.
	 */
	private static final String COMMAND_CREATE_ITEMS = "CREATE TABLE "
			+ TABLE_MATCHES + "(" + ITEM_DB_ID
			+ " integer primary key autoincrement," + ITEM_START_TIME
			+ " TEXT," + ITEM_MATCH_ID + " TEXT," + ITEM_TIME + " TEXT,"
			+ ITEM_HOME_TEAM + " TEXT," + ITEM_HOME_TEAM_ID + " TEXT,"
			+ ITEM_GUEST_TEAM + " TEXT," + ITEM_GUEST_TEAM_ID + " TEXT,"
			+ ITEM_INFO + " TEXT," + ITEM_STATUS + " TEXT,"
			+ ITEM_CURRENT_SCORE + " TEXT," + ITEM_PREVIOUS_SCORE + " TEXT"
			+ ");";

	/**
	 * type is the only integer column; getAllFavorites reads it back with getInt while every other
	 * column is read as a string.
	 */
	private static final String COMMAND_CREATE_EVENTS = "CREATE TABLE "
			+ TABLE_MATCH_DATAS + "(" + EVENT_DB_ID
			+ " integer primary key autoincrement," + EVENT_MATCH_ID
			+ " TEXT," + EVENT_TIME + " TEXT," + EVENT_TYPE + " integer,"
			+ EVENT_EVENT_TEAM + " TEXT," + EVENT_PLAYER_HOME + " TEXT,"
			+ EVENT_PLAYER_GUEST + " TEXT," + EVENT_HOME_SCORE + " TEXT,"
			+ EVENT_GUEST_SCORE + " TEXT" + ");";

	/**
	 * Each league row belongs to one match through match_id, so a league shared by three favorites
	 * is stored three times.
	 */
	private static final String COMMAND_CREATE_LEAGUE = "CREATE TABLE "
			+ TABLE_LEAGUE_DATA + "(" + LEAGUE_DB_ID
			+ " integer primary key autoincrement," + LEAGUE_MATCH_ID
			+ " TEXT," + LEAGUE_COUNTRY_NAME + " TEXT," + LEAGUE_COUNTRY_CODE
			+ " TEXT," + LEAGUE_LEAGUE_COLOR_F + " TEXT,"
			+ LEAGUE_LEAGUE_COLOR_B + " TEXT," + LEAGUE_NAME + " TEXT,"
			+ LEAGUE_CODE + " TEXT" + ");";

	/**
	 * The context from the first call builds the helper; later contexts are ignored.
	 */
	public static SQLManager getInstance(Context context) {

		if (_instance == null) {
			_instance = new SQLManager(context);
		}

		return _instance;
	}

	private SQLManager(Context context) {
		_dbHelper = new DatabaseHelper(context);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file is first created, building all three tables.
		 */
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(COMMAND_CREATE_ITEMS);
			db.execSQL(COMMAND_CREATE_EVENTS);
			db.execSQL(COMMAND_CREATE_LEAGUE);
		}

		/**
		 * The statement is picked by the old version alone. From version 1 it adds a note column
		 * to matches, a column that the create commands and readers here do not use.
		 */
		public void onUpgrade(SQLiteDatabase db, int iOldVersion,
				int iNewVersion) {
			if (iOldVersion < iNewVersion) {
				String command = null;

				if (iOldVersion == 1) {
					command = "alter table matches add note text;";
				}

				if (iOldVersion == 2) {
					command = "";
				}

				db.execSQL(command);
			}
		}
	}

	/**
	 * Inserts fresh rows without checking for an existing copy. Calling it twice for one match id
	 * leaves duplicates, while updateItem replaces rows instead.
	 */
	public synchronized void addItem(MatchData item) {
		_db = _dbHelper.getWritableDatabase();

		ContentValues contentValues = new ContentValues();

		contentValues.put(ITEM_CURRENT_SCORE, item.getCurrentScore());
		contentValues.put(ITEM_GUEST_TEAM, item.getGuestTeam());
		contentValues.put(ITEM_GUEST_TEAM_ID, item.getGuestTeamId());
		contentValues.put(ITEM_HOME_TEAM, item.getHomeTeam());
		contentValues.put(ITEM_HOME_TEAM_ID, item.getHomeTeamId());
		contentValues.put(ITEM_INFO, item.getInfo());
		contentValues.put(ITEM_MATCH_ID, item.getMatchId());
		contentValues.put(ITEM_PREVIOUS_SCORE, item.getPreviousScore());
		contentValues.put(ITEM_START_TIME, item.getStartTime());
		contentValues.put(ITEM_STATUS, item.getStatus());
		contentValues.put(ITEM_TIME, item.getTime());

		
		_db.insert(TABLE_MATCHES, null, contentValues);

		// item.getEvents() must be non-null. Each event row takes the match id from item, not from
		// the event itself.
		for (MatchEvent event : item.getEvents()) {
			ContentValues contentValuesEvents = new ContentValues();
			contentValuesEvents.put(EVENT_EVENT_TEAM, event.getEventTeam());
			contentValuesEvents.put(EVENT_GUEST_SCORE, event.getGuestScore());
			contentValuesEvents.put(EVENT_HOME_SCORE, event.getHomeScore());
			contentValuesEvents.put(EVENT_MATCH_ID, item.getMatchId());
			contentValuesEvents.put(EVENT_PLAYER_GUEST, event.getPlayerGuest());
			contentValuesEvents.put(EVENT_PLAYER_HOME, event.getPlayerHome());
			contentValuesEvents.put(EVENT_TIME, event.getTime());
			contentValuesEvents.put(EVENT_TYPE, event.getType());
			
			_db.insert(TABLE_MATCH_DATAS, null, contentValuesEvents);
		}
		

		// Without league data no league row is written, and getAllFavorites then leaves that
		// match's league unset.
		if (item.getLeagueData() != null) {
			ContentValues contentValuesLeague = new ContentValues();
			contentValuesLeague.put(LEAGUE_CODE, item.getLeagueData()
					.getLeagueCode());
			contentValuesLeague.put(LEAGUE_COUNTRY_CODE, item.getLeagueData()
					.getCountryCode());
			contentValuesLeague.put(LEAGUE_COUNTRY_NAME, item.getLeagueData()
					.getCountryName());
			contentValuesLeague.put(LEAGUE_LEAGUE_COLOR_B, item.getLeagueData()
					.getLeagueBColor());
			contentValuesLeague.put(LEAGUE_LEAGUE_COLOR_F, item.getLeagueData()
					.getLeagueFColor());
			contentValuesLeague.put(LEAGUE_MATCH_ID, item.getMatchId());
			contentValuesLeague
					.put(LEAGUE_NAME, item.getLeagueData().getLeagueName());
			
			_db.insert(TABLE_LEAGUE_DATA, null, contentValuesLeague);
		}
		_db.close();
	}

	/**
	 * Returns true once any matches row carries the item's match id; the loop stops at the first
	 * row. A null id is searched as the text "null" by String.valueOf.
	 */
	public synchronized boolean isFavorite(MatchData item) {
		_db = _dbHelper.getWritableDatabase();
		boolean isAvail = false;
		
		String sql = "SELECT * FROM matches WHERE match_id=?";
		Cursor cursor = _db.rawQuery(sql, new String[] { String.valueOf(item.getMatchId()) });

		while (cursor.moveToNext()) {
			isAvail = true;
			break;
		}
		cursor.close();
		_db.close();

		return isAvail;
	}
	
	/**
	 * Deletes every row with the id in each table, including duplicates. The order is free because
	 * the tables have no foreign keys.
	 */
	public synchronized void removeItem(MatchData item) {
		_db = _dbHelper.getWritableDatabase();
		String[] args = new String[] { String.valueOf(item.getMatchId()) };
		_db.delete(TABLE_MATCH_DATAS, EVENT_MATCH_ID + "=?", args);
		_db.delete(TABLE_MATCHES, ITEM_MATCH_ID + "=?", args);
		_db.delete(TABLE_LEAGUE_DATA, LEAGUE_MATCH_ID + "=?", args);
		_db.close();
	}
	
	/**
	 * Counts match rows, not distinct ids, so a match added twice counts as two. A null cursor
	 * gives 0.
	 */
	public synchronized int getFavoritesCount() {
		_db = _dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM " + TABLE_MATCHES;
		Cursor cursor = _db.rawQuery(sql, null);
		int count = 0;
		
		if (cursor != null) {
			count = cursor.getCount();
			
			cursor.close();
			_db.close();
		} else {
			_db.close();
		}
		
		return count;
	}
	
	/**
	 * Runs one query for the match list, then two per match for league and events. Three favorites
	 * make 1 + 3 × 2 = 7 queries on the same open database.
	 */
	public synchronized ArrayList<MatchData> getAllFavorites() {
		_db = _dbHelper.getWritableDatabase();

		ArrayList<MatchData> favorites = new ArrayList<MatchData>();
		String sql = "SELECT * FROM " + TABLE_MATCHES;
		Cursor cursor = _db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			MatchData data = new MatchData();
			
			data.setCurrentScore(cursor.getString(cursor.getColumnIndex(ITEM_CURRENT_SCORE)));
			data.setGuestTeam(cursor.getString(cursor.getColumnIndex(ITEM_GUEST_TEAM)));
			data.setGuestTeamId(cursor.getString(cursor.getColumnIndex(ITEM_GUEST_TEAM_ID)));
			data.setHomeTeam(cursor.getString(cursor.getColumnIndex(ITEM_HOME_TEAM)));
			data.setHomeTeamId(cursor.getString(cursor.getColumnIndex(ITEM_HOME_TEAM_ID)));
			data.setInfo(cursor.getString(cursor.getColumnIndex(ITEM_INFO)));
			data.setMatchId(cursor.getString(cursor.getColumnIndex(ITEM_MATCH_ID)));
			data.setPreviousScore(cursor.getString(cursor.getColumnIndex(ITEM_PREVIOUS_SCORE)));
			data.setStartTime(cursor.getString(cursor.getColumnIndex(ITEM_START_TIME)));
			data.setStatus(cursor.getString(cursor.getColumnIndex(ITEM_STATUS)));
			data.setTime(cursor.getString(cursor.getColumnIndex(ITEM_TIME)));
			// The arguments use the id just read into data, so setMatchId must run before this
			// line.
			String[] args = new String[] { String.valueOf(data.getMatchId()) };
			sql = "SELECT * FROM " + TABLE_LEAGUE_DATA + " WHERE match_id=?";
			Cursor leagueCursor = _db.rawQuery(sql, args);
			// If several league rows share the id, each one overwrites the last, and the final row
			// read wins.
			while (leagueCursor.moveToNext()) {
				LeagueData leagueData = new LeagueData();
				leagueData.setCountryCode(leagueCursor.getString(leagueCursor.getColumnIndex(LEAGUE_COUNTRY_CODE)));
				leagueData.setCountryName(leagueCursor.getString(leagueCursor.getColumnIndex(LEAGUE_COUNTRY_NAME)));
				leagueData.setLeagueBColor(leagueCursor.getString(leagueCursor.getColumnIndex(LEAGUE_LEAGUE_COLOR_B)));
				leagueData.setLeagueFColor(leagueCursor.getString(leagueCursor.getColumnIndex(LEAGUE_LEAGUE_COLOR_F)));
				leagueData.setLeagueName(leagueCursor.getString(leagueCursor.getColumnIndex(LEAGUE_NAME)));
				leagueData.setLeagueCode(leagueCursor.getString(leagueCursor.getColumnIndex(LEAGUE_CODE)));
				data.setLeagueData(leagueData);
			}
			
			sql = "SELECT * FROM " + TABLE_MATCH_DATAS + " WHERE match_id=?";
			Cursor eventCursor = _db.rawQuery(sql, args);
			// Events are appended in the order SQLite returns them, as the query has no ORDER BY.
			// The list from getEvents() on a new MatchData must accept additions.
			while (eventCursor.moveToNext()) {
				MatchEvent event = new MatchEvent();
				event.setEventTeam(eventCursor.getString(eventCursor.getColumnIndex(EVENT_EVENT_TEAM)));
				event.setGuestScore(eventCursor.getString(eventCursor.getColumnIndex(EVENT_GUEST_SCORE)));
				event.setHomeScore(eventCursor.getString(eventCursor.getColumnIndex(EVENT_HOME_SCORE)));
				event.setPlayerGuest(eventCursor.getString(eventCursor.getColumnIndex(EVENT_PLAYER_GUEST)));
				event.setPlayerHome(eventCursor.getString(eventCursor.getColumnIndex(EVENT_PLAYER_HOME)));
				event.setTime(eventCursor.getString(eventCursor.getColumnIndex(EVENT_TIME)));
				event.setType(eventCursor.getInt(eventCursor.getColumnIndex(EVENT_TYPE)));
				data.getEvents().add(event);
			}
			eventCursor.close();
			leagueCursor.close();

			
			favorites.add(data);
		}

		cursor.close();
		_db.close();

		return favorites;
	}
	
	/**
	 * Deletes every row for the match id in all three tables, then inserts the same rows addItem
	 * would. A match never stored is simply added, and the new rows get new db_id values.
	 */
	public synchronized void updateItem(MatchData item) {
		_db = _dbHelper.getWritableDatabase();
		
		String[] args = new String[] { String.valueOf(item.getMatchId()) };
		// Deleting first removes any duplicates left by repeated addItem calls, so one copy
		// remains afterwards.
		_db.delete(TABLE_MATCH_DATAS, EVENT_MATCH_ID + "=?", args);
		_db.delete(TABLE_MATCHES, ITEM_MATCH_ID + "=?", args);
		_db.delete(TABLE_LEAGUE_DATA, LEAGUE_MATCH_ID + "=?", args);
		
		ContentValues contentValues = new ContentValues();

		contentValues.put(ITEM_CURRENT_SCORE, item.getCurrentScore());
		contentValues.put(ITEM_GUEST_TEAM, item.getGuestTeam());
		contentValues.put(ITEM_GUEST_TEAM_ID, item.getGuestTeamId());
		contentValues.put(ITEM_HOME_TEAM, item.getHomeTeam());
		contentValues.put(ITEM_HOME_TEAM_ID, item.getHomeTeamId());
		contentValues.put(ITEM_INFO, item.getInfo());
		contentValues.put(ITEM_MATCH_ID, item.getMatchId());
		contentValues.put(ITEM_PREVIOUS_SCORE, item.getPreviousScore());
		contentValues.put(ITEM_START_TIME, item.getStartTime());
		contentValues.put(ITEM_STATUS, item.getStatus());
		contentValues.put(ITEM_TIME, item.getTime());

		_db.insert(TABLE_MATCHES, null, contentValues);

		for (MatchEvent event : item.getEvents()) {
			ContentValues contentValuesEvents = new ContentValues();
			contentValuesEvents.put(EVENT_EVENT_TEAM, event.getEventTeam());
			contentValuesEvents.put(EVENT_GUEST_SCORE, event.getGuestScore());
			contentValuesEvents.put(EVENT_HOME_SCORE, event.getHomeScore());
			contentValuesEvents.put(EVENT_MATCH_ID, item.getMatchId());
			contentValuesEvents.put(EVENT_PLAYER_GUEST, event.getPlayerGuest());
			contentValuesEvents.put(EVENT_PLAYER_HOME, event.getPlayerHome());
			contentValuesEvents.put(EVENT_TIME, event.getTime());
			contentValuesEvents.put(EVENT_TYPE, event.getType());
			
			_db.insert(TABLE_MATCH_DATAS, null, contentValuesEvents);
		}

		if (item.getLeagueData() != null) {
			ContentValues contentValuesLeague = new ContentValues();
			contentValuesLeague.put(LEAGUE_CODE, item.getLeagueData()
					.getLeagueCode());
			contentValuesLeague.put(LEAGUE_COUNTRY_CODE, item.getLeagueData()
					.getCountryCode());
			contentValuesLeague.put(LEAGUE_COUNTRY_NAME, item.getLeagueData()
					.getCountryName());
			contentValuesLeague.put(LEAGUE_LEAGUE_COLOR_B, item.getLeagueData()
					.getLeagueBColor());
			contentValuesLeague.put(LEAGUE_LEAGUE_COLOR_F, item.getLeagueData()
					.getLeagueFColor());
			contentValuesLeague.put(LEAGUE_MATCH_ID, item.getMatchId());
			contentValuesLeague
					.put(LEAGUE_NAME, item.getLeagueData().getLeagueName());
			
			_db.insert(TABLE_LEAGUE_DATA, null, contentValuesLeague);
		}
		_db.close();
	}
	
	
}
