package com.landadex.livescore;

import android.support.v4.app.Fragment;

/**
 * Base class for fragments holding a reference to the main activity
 */

public class BaseFragment extends Fragment {
    /**
     * Set by init(); stays null until init() is called on this fragment.
     */
    protected MainActivity activity;

    protected MainActivity getMainActivity() {
        return activity;
    }

    /**
     * Call before the view is created, since initUi code reaches getMainActivity().
     */
    public void init(MainActivity activity) {
        this.activity = activity;
    }

}
