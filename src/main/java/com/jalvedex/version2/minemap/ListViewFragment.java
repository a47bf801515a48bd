/*
 * Inflates the list layout in onCreateView, then fills it in onActivityCreated, where both the
 * activity and this fragment's view exist. Utils.TabName is read at that point, so it has to be
 * set before the fragment reaches it.
 */
package com.jalvedex.version2.minemap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The list screen opened from the menu: Utils.MyParseObjectList through ListViewAdapter, titled
 * Utils.TabName.
 */
public class ListViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getActionBar().setTitle(Utils.TabName);
		ListView listView = (ListView) getView().findViewById(R.id.listView);
		listView.setAdapter(new ListViewAdapter(getActivity()));
	}
}
