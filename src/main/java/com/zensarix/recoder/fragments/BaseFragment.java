package com.zensarix.recoder.fragments;

import android.support.v4.app.Fragment;

/**
 * Support-library Fragment base that both album fragments extend; it adds nothing.
 */
public class BaseFragment extends Fragment {

}
