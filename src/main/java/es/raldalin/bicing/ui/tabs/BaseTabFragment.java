/*
 * Pages implement playEntranceAnimation for showing and stopAnimations for leaving; neither has a
 * default.
 */
package es.raldalin.bicing.ui.tabs;

import android.support.v4.app.Fragment;

/**
 * A page that animates in when it is shown and stops its animations when it is left.
 */
public abstract class BaseTabFragment extends Fragment {
    public abstract void playEntranceAnimation();

    public abstract void stopAnimations();
}
