/*
 * Loads the maps for the selected tab from the Parse class Utils.CLASS_NAME_2 off the UI thread.
 * It keeps the raw rows in Utils.ParseObjectList and builds a MyParseObject for each row in
 * Utils.MyParseObjectList, then reports OnSuccess or OnError to the callback on the UI thread.
 */
package com.jalvedex.version2.minemap;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;

class LoadDataAsync extends AsyncTask<Void, Void, Boolean> {
	
	AsyncCallBack Callback;
	
	public LoadDataAsync(AsyncCallBack Callback){
		this.Callback = Callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The new empty list is assigned before the query runs, so readers see no items while
		// loading, and the list stays empty if the query fails.
		Utils.MyParseObjectList = new ArrayList<MyParseObject>();
		try {
			if(Utils.ParseObjectList != null)
				Utils.ParseObjectList.clear();
			Utils.ParseObjectList = new ArrayList<ParseObject>();
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Utils.CLASS_NAME_2);
			// A positive tab gets up to 1000 maps of that Type, newest first. Tab 0 gets the 30
			// most downloaded, and -1 the 30 newest. Any other value gets no order or limit here.
			if(Utils.TabSelected>0){
				query.setLimit(1000);
				query.whereEqualTo("Type", Utils.TabSelected);
				query.orderByDescending("createdAt");
			}
			else if(Utils.TabSelected == 0){
				query.addDescendingOrder("Download");
				query.setLimit(30);
			}
			else if(Utils.TabSelected == -1){
				query.orderByDescending("createdAt");
				query.setLimit(30);
			}
			// Rows with Review set to -1 are left out for every tab.
			query.whereNotEqualTo("Review", -1);
			// find() blocks until the server answers, which is why it runs in doInBackground.
			Utils.ParseObjectList = query.find();	
			for (ParseObject parseObject : Utils.ParseObjectList) {
				// A row that throws while being read is logged and left out of MyParseObjectList,
				// and the loop goes on with the next row.
				try{
					ParseFile Icon = (ParseFile) parseObject.get("Icon");
					ParseFile Zip = (ParseFile) parseObject.get("Zip");
					ParseFile Html = (ParseFile) parseObject.get("Html");
					int VoteUp = parseObject.getInt("Vote");
					int Download = parseObject.getInt("Download");
					int Type = parseObject.getInt("Type");
					int Ads = parseObject.getInt("Ads");
					int AdsClick= parseObject.getInt("AdsClick");
					Date Date = parseObject.getCreatedAt();
					String Name = parseObject.getString("Name");
					String User = parseObject.getString("User");
					String AdsPackage = parseObject.getString("AdsPackage");
					String Id = parseObject.getObjectId();
					MyParseObject object = new MyParseObject();
					// Index is the list size before the add, so the first object added gets 0, the
					// next 1, and so on.
					object.Index = Utils.MyParseObjectList.size();
					object.Id = Id;
					object.Icon = Icon;
					object.Zip = Zip;
					object.Vote = VoteUp;
					object.Download = Download;
					object.Date = DateFormat.format("yyyy-MM-dd",Date).toString();
					object.Type = Type;
					// Only an Ads value of exactly 1 marks an ad item.
					object.IsAds = Ads == 1;
					object.AdsClick = AdsClick;
					object.AdsPackage = AdsPackage;
					object.Title = Name;
					// A row without a User value is shown as uploaded by "Admin".
					if(User == null)
						User ="Admin";
					object.User = User;
					object.HtmlFile = Html;
					Utils.MyParseObjectList.add(object);
				}catch(Exception e){ Log.e("#Error ParseObjectList","Exception "+ e.getMessage());}
			}
			
			return true;
		} catch (ParseException e) {
			Log.e("#Error", e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {	
		// With no callback the result is dropped.
		if(Callback!=null){
			if(result)
			Callback.OnSuccess();
			else Callback.OnError();
		} 
	}
	
}
