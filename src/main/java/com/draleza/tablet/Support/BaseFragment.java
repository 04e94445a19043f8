/*
 * Base fragment that, on attach, keeps the host both as MainActivity and as NavigationInterface; a
 * host of any other class throws ClassCastException, and both fields stay null until attach.
 */
package com.draleza.tablet.Support;

import android.app.Activity;
import android.app.Fragment;

import com.draleza.tablet.Interfaces.NavigationInterface;
import com.draleza.tablet.MainActivity;

public abstract class BaseFragment extends Fragment {
	protected NavigationInterface mNavInterface;
    protected MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
        mNavInterface = ((MainActivity) activity);
    }
}
