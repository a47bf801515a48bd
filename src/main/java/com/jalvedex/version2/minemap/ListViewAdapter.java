/*
 * Feeds a list view from Utils.MyParseObjectList with one row per map, reusing row views through a
 * ViewHolder kept in each view's tag. Each bind sets the title, counts and icon, and sets a click
 * listener for that row's object. Tapping an ad item opens its store page and saves an incremented
 * AdsClick to the matching ParseObject. Tapping any other row replaces the fragment container with
 * a DetailFragment for that object and adds the change to the back stack.
 */
package com.jalvedex.version2.minemap;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ListViewAdapter extends BaseAdapter {

	interface ClickFavListener {
		public void OnClicked(MyParseObject object, boolean IsFav);
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated; Favorite
	 * is read again from preferences on each bind.
	 */
	public class ViewHolder {
		TextView TextTitle, TextVote, TextDownload;
		ImageView ImageIcon;
		boolean Favorite;
		ProgressBar Progress;
	}

	LayoutInflater inflater;
	Activity activity;

	public ListViewAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity.getApplicationContext());

	}

	@Override
	public int getCount() {
		// Reads the shared list on every call, so the count always follows the list LoadDataAsync
		// last assigned.
		return Utils.MyParseObjectList.size();
	}

	@Override
	public Object getItem(int i) {
		return Utils.MyParseObjectList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id.
		return i;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means no row is free for reuse, so one is inflated and its holder is stored
		// in the tag; otherwise the stored holder is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item, null);
			holder.TextTitle = (TextView) view.findViewById(R.id.txtName);
			holder.TextDownload = (TextView) view.findViewById(R.id.txtDownload);
			holder.TextVote = (TextView) view.findViewById(R.id.txtVote);
			holder.ImageIcon = (ImageView) view.findViewById(R.id.imgView1);
			holder.Progress = (ProgressBar) view.findViewById(R.id.progressBar1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final MyParseObject object = Utils.MyParseObjectList.get(position);
		// Layout params are in pixels, so icon and spinner are both 86 by 86 pixels.
		final int ImageIconSize = 86;
		holder.ImageIcon.getLayoutParams().width = ImageIconSize;
		holder.ImageIcon.getLayoutParams().height = ImageIconSize;
		holder.Progress.getLayoutParams().width = ImageIconSize;
		holder.Progress.getLayoutParams().height = ImageIconSize;
		// The spinner is shown on every bind and hidden only when an icon load succeeds.
		holder.Progress.setVisibility(View.VISIBLE);
		if (!Utils.HideImage&&Utils.MyParseObjectList.get(position).Icon != null) {
			// The icon is resized and center-cropped to 86 by 86, and the launcher icon is shown
			// if loading fails.
			Picasso.with(activity).load(object.Icon.getUrl())
					.resize(ImageIconSize, ImageIconSize).error(R.drawable.ic_launcher)
					.centerCrop().into(holder.ImageIcon, new Callback() {

						@Override
						public void onSuccess() {
							holder.Progress.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onError() {

						}
					});
		}
		else {
			// A recycled row must not keep the icon of the item it showed before.
			Picasso.with(activity).cancelRequest(holder.ImageIcon);
			holder.ImageIcon.setImageDrawable(null);
		}

		// A new listener is set on each bind, so a recycled row always acts on the object it shows
		// now.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An ad item without a package name falls through to the detail page like a normal
				// map.
				if(object.IsAds && object.AdsPackage != null){
					Utils.OpenStoreLink(activity,object.AdsPackage);
					// AdsClick is saved as the local count plus one; the local value takes the
					// stored one when the save calls back.
					Utils.ParseObjectList.get(object.Index).put("AdsClick",object.AdsClick+1);
					Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
								object.AdsClick = Utils.ParseObjectList.get(object.Index).getInt("AdsClick");
						}
					});
				}
				else{
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left, R.anim.slide_out_right,
						R.anim.slide_in_right);
				// DetailFragment also stores the object's Index as an argument, so it can find the
				// object again after re-creation.
				transaction.replace(R.id.fragment,
						new DetailFragment(activity, object),
						"ImageViewFragment");
				// Adding to the back stack lets Back return to the list.
				transaction.addToBackStack(null);
				transaction.commit();
				Utils.CountEvent++;
				// Standard navigation mode takes away the action bar's tab navigation while the
				// detail page is shown.
				activity.getActionBar().setNavigationMode(
						ActionBar.NAVIGATION_MODE_STANDARD);
				}

			}

		});

		holder.TextTitle.setText(object.Title);
		holder.TextDownload.setText(""+object.Download);
		holder.TextVote.setText(""+object.Vote);
		// Ad items show their click count in both count fields in place of votes and downloads.
		if(object.IsAds){
			holder.TextVote.setText(""+object.AdsClick);
			holder.TextDownload.setText(""+object.AdsClick);
		}
		String FavKey = "Fav_"+object.Id;
		holder.Favorite = SecondActivity.sharedPreferences.getBoolean(FavKey, false);
		return view;
	}

}
