/*
 * Shows two entries and, on a click, builds a LocalAlbumSetFragment with the chosen file type in
 * its arguments and puts it in place of this page. The view binding is made in onCreateView and
 * undone in onDestroyView, so the bound fields are only valid between the two.
 */
package com.zensarix.recoder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zensarix.recoder.R;
import com.zensarix.recoder.network.ClientCommand;

/**
 * Entry page of the local album: textView2 opens the saved pictures, textView3 the saved videos.
 * The chosen list replaces this page in the activity's framelayout and Back returns here.
 */
public class DirectoryFragment extends BaseFragment {
    TextView textView2;
    TextView textView3;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; a new Unbinder is created each time the view
        // is made again.
        unbinder.unbind();
    }

    public void onClick(View v) {
        // File type 1 lists images, 0 lists videos (see LocalAlbumSetFragment).
        int fileType;
        switch (v.getId()) {
            case R.id.textView2:
                fileType = ClientCommand.FILE_TYPE_IMAGE;
                break;
            case R.id.textView3:
                fileType = ClientCommand.FILE_TYPE_VIDEO;
                break;
            default:
                // Clicks on any other view do nothing.
                return;
        }
        Bundle args = new Bundle();
        // Arguments survive recreation of the fragment, which constructor parameters would not.
        args.putInt(AlbumSetFragment.KEY_FILE_TYPE, fileType);
        LocalAlbumSetFragment fragment = new LocalAlbumSetFragment();
        fragment.setArguments(args);
        // R.id.framelayout is the container of the hosting activity, so the list page replaces
        // this whole page rather than nesting inside it.
        getFragmentManager().beginTransaction()
                .replace(R.id.framelayout, fragment)
                .addToBackStack(null)
                .commit();
    }
}
