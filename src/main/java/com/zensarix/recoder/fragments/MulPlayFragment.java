/*
 * Plays up to four channels side by side, each in its own PlayFragment inside containers fl1 to
 * fl4. The channel numbers come from the KEY_PLAY_LIST argument. Tapping a tile in portrait forces
 * landscape and hides every other tile and row so that tile fills the screen; tapping again
 * returns to sensor orientation and shows them all.
 */
package com.zensarix.recoder.fragments;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;

public class MulPlayFragment extends BaseFragment implements View.OnClickListener {

    public static final String KEY_PLAY_LIST = "key_play_list";

    /**
     * List position i plays in container i; with {5, 6}, fl1 shows channel 5, fl2 shows channel 6,
     * and fl3 and fl4 stay empty.
     */
    private static final int[] LAYOUT_IDS = new int[]{
            R.id.fl1, R.id.fl2, R.id.fl3, R.id.fl4
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mul_play, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            int[] listIndex = data.getIntArray(KEY_PLAY_LIST);
            // Without a play list the grid stays empty.
            if (listIndex == null) return;
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Entries beyond the fourth are ignored, and all tiles are added in one transaction.
            for (int i = 0; i < listIndex.length && i < LAYOUT_IDS.length; i++) {
                PlayFragment fragment = new PlayFragment();
                // Tile clicks come back to onClick, which expects the clicked view to sit in a
                // tile frame inside a row LinearLayout, itself inside an outer LinearLayout; any
                // other nesting fails the casts.
                fragment.setOnClickListener(this);
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_video_uri",
                        Uri.parse("http://" + Config.HOST + ":" + Config.PORT
                                + "?id=1001&type=0&stream="
                                + (Config.StreamType == 1 ? 1 : 0) + "&action=1&chn=" + listIndex[i]));
                bundle.putBoolean("key_save_video", true);
                fragment.setArguments(bundle);
                transaction.replace(LAYOUT_IDS[i], fragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // The branch follows the requested orientation rather than the actual one, so any state
        // other than a forced landscape leads to expanding the tapped tile.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            View fl = (View) v.getParent();
            LinearLayout group = (LinearLayout) fl.getParent();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != fl) child.setVisibility(View.VISIBLE);
            }
            LinearLayout parent = (LinearLayout) group.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != group) child.setVisibility(View.VISIBLE);
            }
        } else {
            // The tapped tile's siblings in its row, and every other row, are set to GONE so the
            // tile takes the whole landscape screen.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            View fl = (View) v.getParent();
            LinearLayout group = (LinearLayout) fl.getParent();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != fl) child.setVisibility(View.GONE);
            }
            LinearLayout parent = (LinearLayout) group.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != group) child.setVisibility(View.GONE);
            }
        }
    }
}
