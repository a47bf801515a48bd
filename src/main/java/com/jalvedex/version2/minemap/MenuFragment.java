/*
 * Builds the map menu: one button per Utils.TabList entry with a positive Type, plus fixed
 * "latest" and "top download" buttons. Each click writes the chosen title and category into
 * Utils.TabName and Utils.TabSelected, then runs LoadDataAsync behind a progress dialog. On
 * success the menu is replaced by a ListViewFragment on the back stack, and on failure a toast is
 * shown.
 */
package com.jalvedex.version2.minemap;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

@SuppressLint("SdCardPath") public class MenuFragment extends Fragment {

	/**
	 * Holds the generated tab buttons; set in onActivityCreated once the fragment's view is
	 * attached to the activity.
	 */
	LinearLayout LayoutScrollView;
	Context context;
	/**
	 * The field has the same name as its class; after new, the name still resolves to the type.
	 */
	ProgressDialog ProgressDialog = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the view to the container
		// itself.
		View view = inflater.inflate(R.layout.menu2, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs each time this fragment's view is created, including when it comes back from the
		// back stack, so the title and buttons are rebuilt on a fresh layout.
		Utils.TabName = getResources().getString(R.string.app_name);
		LayoutScrollView = (LinearLayout) getActivity().findViewById(R.id.layoutScrollviewMenu);
		
		//load button;
		for (int i = 0; i < Utils.TabList.size(); i++) {
			// A final copy of i is needed for the click listener to capture the loop position.
			final int index = i;
			// Only positive Types get a button; -1 and 0 are taken by btnNew and btnHot below. For
			// example, TabItem(3, "Castle") gives a "Castle Maps" button that sets TabSelected to
			// 3.
			if (Utils.TabList.get(i).Type > 0) {
				Button bt = new Button(getActivity());
				bt.setText(Utils.TabList.get(i).Name + " Maps");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 10, 10, 10);
				bt.setLayoutParams(layoutParams);
				bt.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.custom_button));
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// TabList is read again at click time, so the entry must still exist then.
						Utils.TabName = Utils.TabList.get(index).Name + " Maps";
						Utils.TabSelected = Utils.TabList.get(index).Type;
						LoadData();
					}
				});
				LayoutScrollView.addView(bt);
			}
		}
		
		Button btnNew = (Button) getActivity().findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Utils.TabName ="Lastest Maps";
				// -1 and 0 lie outside the positive range of the generated buttons, so they cannot
				// match a tab entry.
				Utils.TabSelected = -1;
				LoadData();
			}
		});
		
		Button btnHot = (Button) getActivity().findViewById(R.id.btnHot);
		btnHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Utils.TabName ="Top Download Maps";
				Utils.TabSelected = 0;
				LoadData();
			}
		});
}
	
	public boolean isFragmentUIActive() {
        // After a replace with addToBackStack, the menu stays on the back stack but isAdded turns
        // false, so this tells whether the menu is the fragment on screen.
        return isAdded() && !isDetached() && !isRemoving();
    }
	
	private void LoadData() {
		// The dialog is built once and reused: a dismissed dialog shows again on the next load.
		if (ProgressDialog == null) {
			ProgressDialog = new ProgressDialog(getActivity());
			ProgressDialog.setTitle("Please Wait!");
			ProgressDialog.setMessage("Downloading...");
		}

		// Runs on every load, so the reused dialog is shown again each time.
		ProgressDialog.setIndeterminate(false);
		ProgressDialog.show();

		Utils.Log("Load Map");
		new LoadDataAsync(new AsyncCallBack() {
			@Override
			public void OnSuccess() {
				Utils.Log("Success");
				// The user may have left or the activity been re-created while the data loaded.
				if (!isAdded()) return;
				ProgressDialog.dismiss();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction
						.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_right);

				// Each successful load creates a new list fragment, and the back stack entry lets
				// Back return to this menu.
				transaction.replace(R.id.fragment, new ListViewFragment());
				transaction.addToBackStack(null);
				// Allows the commit even if the load finishes after the activity has saved its
				// state, where commit() would throw.
				transaction.commitAllowingStateLoss();
				// Turns on the Up arrow, which SecondActivity handles by popping back to the menu.
				getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
			}

			@Override
			public void OnError() {
				Utils.Log("Error");
				if (!isAdded()) return;
				ProgressDialog.dismiss();
				Utils.ShowToast(getActivity(),"Can not load database! Please check your network!",true);
			}
		}).execute();
	}
}
