/*
 * Stand-in for the flyup framework's BaseFragment: the support-library Fragment the app's
 * fragments extend.
 */
package com.flyup.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
