/*
 * Lists the user's favorite matches grouped by league in an expandable list, then refreshes them
 * with live data. Creating the view starts LoadFavData, which reads the favorites from the
 * SQLManager store off the UI thread, groups them by league and builds the adapter. Its
 * onPostExecute attaches and expands the groups, then starts LoadLiveData. LoadLiveData fetches
 * fresh data for the same match ids, writes it back to the store, swaps it into livescoreData and
 * hands the regrouped table to the adapter. Both tasks share livescoreData and adapter, so a
 * refresh relies on LoadFavData having filled them first.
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

import com.soldedor.R;
import com.landadex.livescore.adapter.LivescoresAdapter;
import com.landadex.livescore.data.LeagueData;
import com.landadex.livescore.data.MatchData;
import com.landadex.livescore.interfaces.MenusEventHandler;
import com.landadex.livescore.manager.LiveScoreManager;
import com.landadex.livescore.manager.SQLManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Favorites fragment
 */

public class FavoritesFragment extends BaseFragment implements MenusEventHandler {
    private ExpandableListView listView;
    private LivescoresAdapter adapter;
    /**
     * Favorites in store order; LoadFavData sets this list and LoadLiveData updates it in place.
     */
    private ArrayList<MatchData> livescoreData;
    /**
     * Index of the last picked sort option, used to preselect it in the dialog; it is reset to
     * SORT_NONE whenever favorites load.
     */
    private int currentSortChoice;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.favorites_layout, container, false);

        initUi(fragmentView);

        new LoadFavData().execute();

        return fragmentView;
    }

    private void initUi(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.favListView);
        listView.setGroupIndicator(null);

        // Hidden here and shown again in onDestroy, so the calendar button is hidden only while
        // this fragment exists.
        getMainActivity().getCalendarButton().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getMainActivity().getCalendarButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void onLeaguesPressed() {
        showSortDialog();
    }

    /**
     * Show sort dialog
     */
    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] choices = {getString(R.string.sort_by_league), getString(R.string.sort_by_date), getString(R.string.none)};
        builder.setTitle(getString(R.string.choose_sort_leagues));
        // The picked index is remembered and passed straight to adapter.sort; cancel closes the
        // dialog right after the pick.
        builder.setSingleChoiceItems(choices, currentSortChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentSortChoice = which;
                adapter.sort(currentSortChoice);
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onRefreshPressed() {
        // A refresh reuses livescoreData and adapter from the last LoadFavData run.
        new LoadLiveData().execute();
    }

    @Override
    public void onCalendarPressed() {
    }

    class LoadFavData extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.showProgressDialog();
        }

        @Override
        protected Void doInBackground(String... params) {
            Hashtable<LeagueData, ArrayList<MatchData>> datas = new Hashtable<>();

            livescoreData = SQLManager.getInstance(getActivity()).getAllFavorites();

            // The first match of a league creates that league's list and later matches append to
            // it, so order within a league follows the store. Each league must be non-null,
            // because Hashtable rejects null keys.
            for (MatchData data : livescoreData) {
                if (!datas.containsKey(data.getLeagueData())) {
                    ArrayList<MatchData> currentDatas = new ArrayList<>();
                    currentDatas.add(data);
                    datas.put(data.getLeagueData(), currentDatas);
                } else {
                    datas.get(data.getLeagueData()).add(data);
                }
            }

            // The adapter is built on the background thread but only attached to the list in
            // onPostExecute.
            adapter = new LivescoresAdapter(activity, datas);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Resets the choice so the sort dialog preselects the none option for the new adapter.
            currentSortChoice = LivescoresAdapter.SORT_NONE;

            listView.setAdapter(adapter);

            // Expands every league so all favorites are visible without tapping.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            activity.cancelProgressDialog();

            // Chained here so the live refresh starts only after livescoreData and adapter exist.
            new LoadLiveData().execute();
        }
    }

    /**
     * Refresh the favorite matches with live data and update model
     */
    class LoadLiveData extends AsyncTask<Void, Void, Hashtable<LeagueData, ArrayList<MatchData>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.showProgressDialog();
        }

        @Override
        protected Hashtable<LeagueData, ArrayList<MatchData>> doInBackground(Void... voids) {

            // Collects the id of each stored favorite so that live data is requested in a single
            // call.
            ArrayList<String> ids = new ArrayList<>();
            for (MatchData data : livescoreData) {
                ids.add(data.getMatchId());
            }

            ArrayList<MatchData> datas = LiveScoreManager.getInstance(getActivity()).getLivescoreDatas(ids);

            // Writes each fresh match back so the store keeps the latest data.
            for (MatchData data : datas) {
                SQLManager.getInstance(getActivity()).updateItem(data);
            }

            // Replaces each favorite with the fresh match that has the same id; favorites missing
            // from the response keep their stored data. set is not a structural change, so the
            // for-each over the same list keeps running.
            for (MatchData data : livescoreData) {
                for (MatchData dataNew : datas) {
                    if (dataNew.getMatchId().equals(data.getMatchId())) {
                        livescoreData.set(livescoreData.indexOf(data), dataNew);
                        break;
                    }
                }
            }

            // Regroups by league with the same rule as LoadFavData, now using the refreshed
            // matches.
            Hashtable<LeagueData, ArrayList<MatchData>> datasHash = new Hashtable<>();

            for (MatchData data : livescoreData) {

                if (!datasHash.containsKey(data.getLeagueData())) {
                    ArrayList<MatchData> currentDatas = new ArrayList<>();
                    currentDatas.add(data);
                    datasHash.put(data.getLeagueData(), currentDatas);
                } else {
                    datasHash.get(data.getLeagueData()).add(data);
                }
            }

            return datasHash;
        }

        @Override
        protected void onPostExecute(Hashtable<LeagueData, ArrayList<MatchData>> result) {
            super.onPostExecute(result);

            activity.cancelProgressDialog();

            // Runs on the UI thread and hands the regrouped table to the existing adapter instead
            // of building a new one.
            adapter.updateDatas(result);
        }
    }
}
