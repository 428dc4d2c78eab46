/*
 * Shows one match in detail (teams, current score, time, kickoff date, league, half-time result
 * and a list of its events) and lets the user add it to or remove it from the favorites store. The
 * owner must call setMatchData before the view is created, because onCreateView fills every view
 * from that match at once. Each favorite toggle goes through the SQLManager singleton and then
 * refreshes the favorites counter on the main activity, which init must have supplied.
 */
package com.landadex.livescore;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.R;
import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.data.MatchEvent;
import com.landadex.livescore.manager.MatchEventUtil;
import com.landadex.livescore.manager.SQLManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Detailed view
 */
public class DetailedMatchFragment extends BaseFragment {
    /**
     * Match shown by this screen; it is null until setMatchData is called, and initUi,
     * getHalfTimeText and initMatchDetails all read it.
     */
    private MatchData matchData;
    private TextView halfTimeText, homeText, guestText, scoreText, timeText, dateText, leagueText;
    private Button favButton;
    private LinearLayout eventsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.detailed_match, container, false);

        initUi(fragmentView);

        return fragmentView;
    }

    /**
     * Fills every view from matchData, so it needs the match to be set already.
     */
    private void initUi(View view) {
        homeText = (TextView) view.findViewById(R.id.homeText);
        guestText = (TextView) view.findViewById(R.id.guestText);
        scoreText = (TextView) view.findViewById(R.id.scoreText);
        timeText = (TextView) view.findViewById(R.id.timeText);
        dateText = (TextView) view.findViewById(R.id.dateText);
        leagueText = (TextView) view.findViewById(R.id.leagueName);
        halfTimeText = (TextView) view.findViewById(R.id.halfTimeResult);

        favButton = (Button) view.findViewById(R.id.favButton);
        // Toggles the stored favorite state: the ms_my_games_s background marks a favorite match
        // and the favorite background marks one that is not.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SQLManager.getInstance(getActivity()).isFavorite(matchData)) {
                    SQLManager.getInstance(getActivity()).removeItem(matchData);
                    favButton.setBackgroundResource(R.drawable.favorite);
                } else {
                    SQLManager.getInstance(getActivity()).addItem(matchData);
                    favButton.setBackgroundResource(R.drawable.ms_my_games_s);
                }

                // After the change, the counter text on the main activity is reset from the
                // store's count, so adding a match when 2 are stored shows 3.
                getMainActivity().getFavoritesCount().setText("" + SQLManager.getInstance(getActivity()).getFavoritesCount());
            }
        });
        // Sets the starting background from the store, so the button shows the saved state before
        // any click.
        if (SQLManager.getInstance(getActivity()).isFavorite(matchData)) {
            favButton.setBackgroundResource(R.drawable.ms_my_games_s);
        } else {
            favButton.setBackgroundResource(R.drawable.favorite);
        }

        eventsLayout = (LinearLayout) view.findViewById(R.id.eventsDetailsLayout);

        homeText.setText(matchData.getHomeTeam());
        guestText.setText(matchData.getGuestTeam());
        scoreText.setText(matchData.getCurrentScore());
        timeText.setText(matchData.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // startTime holds whole seconds since the epoch as a string, and multiplying by 1000 gives
        // the milliseconds that Date expects; a value that is not numeric makes parseLong throw.
        dateText.setText(sdf.format(new Date(Long.parseLong(matchData.getStartTime()) * 1000L)));
        leagueText.setText(matchData.getLeagueData().getLeagueName());

        // Empty when the match has no half-time event.
        halfTimeText.setText(getHalfTimeText());

        view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().removeOnlyLastFromBackstack(false);
            }
        });

        // Runs last because it fills eventsLayout, which is looked up above.
        initMatchDetails();
    }

    /**
     * Get half time result
     *
     * @return String with HT result
     */
    private String getHalfTimeText() {
        // Uses the first half-time event in list order, e.g. home 1, guest 0 gives "HT 1 - 0";
        // returns "" when none exists.
        for (MatchEvent event : matchData.getEvents()) {
            if (event.getType() == MatchEventUtil.EVENT_TYPE_HALFTIME) {
                return "HT " + event.getHomeScore() + " - " + event.getGuestScore();
            }
        }

        return "";
    }

    /**
     * Add events to the details
     */
    private void initMatchDetails() {
        // Clears old rows first so that rebuilding never stacks a second copy of the events.
        eventsLayout.removeAllViews();
        LayoutInflater inlfater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View matchView;

        // Walks the events from last to first, so the list [A, B, C] is shown top to bottom as C,
        // B, A.
        for (int i = matchData.getEvents().size() - 1; i >= 0; i--) {
            MatchEvent event = matchData.getEvents().get(i);
            // Each row is inflated without a parent and attached by addView at the end of the
            // loop; cells that a case does not set keep the layout's defaults.
            matchView = inlfater.inflate(R.layout.detail_row, null);

            TextView leftMinute = (TextView) matchView.findViewById(R.id.leftMinuteText);
            TextView leftPlayer = (TextView) matchView.findViewById(R.id.leftPlayerText);
            TextView rightMinute = (TextView) matchView.findViewById(R.id.rigthMinuteText);
            TextView rightPlayer = (TextView) matchView.findViewById(R.id.rigthPlayerText);
            ImageView middleImage = (ImageView) matchView.findViewById(R.id.middleImage);

            // The icon is chosen from both the event type and its time before the side-specific
            // texts are filled.
            middleImage.setImageResource(MatchEventUtil.getEventImage(event.getType(), event.getTime()));

            switch (event.getType()) {
                case MatchEventUtil.EVENT_TYPE_GOAL:
                    // A goal goes on the home side when a home player name is present, otherwise
                    // on the guest side. The minute cell shows that side's score and then the
                    // minute, e.g. guest score 2 at "67" gives "2   67`".
                    if (event.getPlayerHome() != null && !event.getPlayerHome().equals("")) {
                        leftMinute.setText(event.getHomeScore() + "   " + getTimeStr(event.getTime()));
                        leftPlayer.setText(event.getPlayerHome());
                    } else {
                        rightMinute.setText(event.getGuestScore() + "   " + getTimeStr(event.getTime()));
                        rightPlayer.setText(event.getPlayerGuest());
                    }
                    break;
                case MatchEventUtil.EVENT_TYPE_RED_CARTON:
                    // Same side rule as a goal, but only the minute is shown.
                    if (event.getPlayerHome() != null && !event.getPlayerHome().equals("")) {
                        leftMinute.setText(getTimeStr(event.getTime()));
                        leftPlayer.setText(event.getPlayerHome());
                    } else {
                        rightMinute.setText(getTimeStr(event.getTime()));
                        rightPlayer.setText(event.getPlayerGuest());
                    }
                    break;
                case MatchEventUtil.EVENT_TYPE_HALFTIME:
                    // half time
                    leftMinute.setText(event.getHomeScore());
                    rightMinute.setText(event.getGuestScore());
                    leftPlayer.setText("HT");
                    rightPlayer.setText("HT");
                    // Recomputes the header from the first half-time event in the list, not
                    // necessarily this one.
                    halfTimeText.setText(getHalfTimeText());
                    break;
                case MatchEventUtil.EVENT_TYPE_FULLTIME:
                    // full time, unless the event carries a match minute
                    if (!event.getTime().equals("") && !event.getTime().toLowerCase().equals("ft")) {
                        // A timed event is placed by its team code: "H" goes left and "G" goes
                        // right; any other code leaves both minute cells empty.
                        if (event.getEventTeam().equals("H")) {
                            leftMinute.setText(getTimeStr(event.getTime()));
                        } else if (event.getEventTeam().equals("G")) {
                            rightMinute.setText(getTimeStr(event.getTime()));
                        }
                    } else {
                        // An empty time or "FT" in any letter case shows the final score on both
                        // sides with FT labels.
                        leftMinute.setText(event.getHomeScore());
                        rightMinute.setText(event.getGuestScore());
                        leftPlayer.setText("FT");
                        rightPlayer.setText("FT");
                    }

                    break;
                // A penalty shows only the minute, on the side given by the team code; no player
                // name is set.
                case MatchEventUtil.EVENT_TYPE_PENALTY:
                    if (event.getEventTeam().equals("H")) {
                        leftMinute.setText(getTimeStr(event.getTime()));
                    } else if (event.getEventTeam().equals("G")) {
                        rightMinute.setText(getTimeStr(event.getTime()));
                    }
                    break;
            }

            eventsLayout.addView(matchView);
        }
    }

    /**
     * Appends a backtick as the minute mark, e.g. "45" becomes "45`".
     */
    private String getTimeStr(String time) {
        return time + "`";
    }

    /**
     * Must be called before the view is created; a later call only replaces the field and does not
     * redraw what is already shown.
     */
    public void setMatchData(MatchData matchData) {
        this.matchData = matchData;
    }
}
