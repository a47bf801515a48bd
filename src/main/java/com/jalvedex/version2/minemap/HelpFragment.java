/*
 * Shows the help screen: the fragment's whole view is the help layout, inflated without attaching
 * it to the container, because the fragment manager adds it there.
 */
package com.jalvedex.version2.minemap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The help screen of the Help action.
 */
public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.help, container, false);
	}
}
