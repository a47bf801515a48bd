/*
 * Shows one map's details and lets the user vote on it, download and extract it, and then launch a
 * game app. onActivityCreated finds the map object, clears the views and starts two loads: the
 * icon through Picasso and the HTML description through Parse. SetText fills the views once both
 * loads have reported back through the shared Count. The download button starts DownloadZip, which
 * saves the zip under /sdcard and then starts UnzipFile. UnzipFile extracts the zip into a fixed
 * worlds folder, stores a "download_" flag for the map in SecondActivity's preferences and swaps
 * the download button for the run button. Vote and download counts are written to the ParseObject
 * at the map's Index in Utils.ParseObjectList.
 */
package com.jalvedex.version2.minemap;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

@SuppressLint("SdCardPath")
public class DetailFragment extends Fragment {

	/**
	 * The map being shown. Its Index selects the entry in Utils.MyParseObjectList on re-creation
	 * and the ParseObject that vote and download counts are saved to.
	 */
	MyParseObject object;
	Context context;
	
	TextView txtTitle;
	TextView txtDetail;
	TextView txtDownload;
	TextView txtUpload;
	TextView txtVote;
	Button ButtonRunGame;
	Button ButtonDownload;
	String TextData = "";
	int Count;
	ProgressBar ProgressDownload;
	
	/** Used when the system re-creates the fragment; the map comes back from the Index argument. */
	public DetailFragment(){
	}
	
	/**
	 * Keeps the context and object in fields and also stores Index as an argument, because after
	 * the system re-creates the fragment these fields are null and onActivityCreated finds the
	 * object again from that argument.
	 */
	public DetailFragment(Context context,MyParseObject object){
		this.context = context;
		this.object = object;
		Bundle arguments = new Bundle();
		arguments.putInt("Index", object.Index);
		setArguments(arguments);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail, container,false);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes any items with ids 0 and 1 before adding Vote with id 0, so building the menu
		// again does not leave a second Vote item.
		menu.removeItem(0);
		menu.removeItem(1);
		menu.add(Menu.NONE,
				0,
				Menu.NONE,"Vote")
				.setIcon(R.drawable.vote)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						System.out.println("#Click Detail");
						Utils.ShowOkDialog(context, "Thank you", "Thanks for your vote!");
						// Guards the get below, because the raw Parse list is replaced on every
						// reload and may hold fewer rows than this Index.
						if(Utils.ParseObjectList.size() > object.Index ){
							// The new count is the local value plus one, for example 7 becomes 8;
							// the local copy takes the stored value only once the background save
							// calls back.
							Utils.ParseObjectList.get(object.Index).put("Vote",object.Vote+1);
							Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {

								@Override
								public void done(ParseException e) {
									object.Vote = Utils.ParseObjectList.get(object.Index).getInt("Vote");
								}
							});
						}
						// Returning false marks the click as not consumed, so normal menu handling
						// still runs.
						return false;
					}
				}).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // object is null only after re-creation through the empty constructor; context is then
	    // null too, so both are restored here.
	    if (object == null) {
	    	context = getActivity();
	    	object = Utils.MyParseObjectList.get(getArguments().getInt("Index"));
	    }
	    getActivity().getActionBar().setTitle(object.Title);
	    setHasOptionsMenu(true);
	    // The icon load and the HTML load each add one to Count, also when they fail or are
	    // skipped. SetText fills the views only after both have finished.
	    Count = 0;
	    txtTitle = (TextView)getActivity().findViewById(R.id.txtTitle);
	    txtDownload = (TextView)getActivity().findViewById(R.id.txtDownload);
	    txtUpload = (TextView)getActivity().findViewById(R.id.txtUpload);
	    txtVote = (TextView)getActivity().findViewById(R.id.txtVote);
	    txtDetail = (TextView)getActivity().findViewById(R.id.txtDetail);
	    ProgressDownload = (ProgressBar)getActivity().findViewById(R.id.progressBarDownload);
	    final ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBarDetail);
	    ImageView img = (ImageView) getActivity().findViewById(R.id.imgView);
	    progressBar.setVisibility(View.VISIBLE);
	    txtDetail.setText("");
	    txtTitle.setText("");
	    txtDownload.setText("");
	    txtUpload.setText("");
	    txtVote.setText("");
		// With images hidden or no icon, nothing is loaded and the icon counts as finished at
		// once.
		if (!Utils.HideImage && object.Icon != null) {
			Picasso.with(context).load(object.Icon.getUrl()).error(R.drawable.ic_launcher).into(img, new Callback(){
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.INVISIBLE);
					Count++;
					SetText();
				}

				@Override
				public void onError() {
					progressBar.setVisibility(View.INVISIBLE);
					Count++;
					SetText();
				}
			});
			}
		else {
			progressBar.setVisibility(View.INVISIBLE);
			// SetText is not needed here, because the HTML step below always calls it after its
			// own increment.
			Count++;
		}
		
		if(object.HtmlFile != null){
			object.HtmlFile.getDataInBackground(new GetDataCallback() {
				
				@Override
				public void done(byte[] data, ParseException parseException) {
					Count ++;
					try {
						// A failed fetch brings no data, and the detail text stays empty.
						if (data != null)
						TextData = new String(data,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					SetText();
				}
			});
		}
		else {
			Count++;
			SetText();
		}
		
		ButtonDownload = (Button)getActivity().findViewById(R.id.btnDownloadZip);
		ButtonDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(object.Zip != null){
					// A download adds 4 to CountEvent, against 1 for opening a detail page from
					// the list.
					Utils.CountEvent+=4;
					// The file URL and name reach DownloadZip as p[0] and p[1]; the button is
					// disabled so the same zip cannot be started twice while it runs.
					new DownloadZip().execute(new String[] { object.Zip.getUrl(), object.Zip.getName() });
					ButtonDownload.setEnabled(false);
					if(Utils.ParseObjectList.size() > object.Index ){
						Utils.ParseObjectList.get(object.Index).put("Download",object.Download+1);
						Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {

							@Override
							public void done(ParseException e) {
									// The save callback checks object before reading its Index to
									// update the local download count.
									if(object != null)
									object.Download = Utils.ParseObjectList.get(object.Index).getInt("Download");
							}
						});
					}
					}
					else{
						Utils.ShowOkDialog(context, "Error", "Sorry! Can not download this file at this time!");
					}
				
			}
		});
		
		ButtonRunGame = (Button)getActivity().findViewById(R.id.btnRunGame);
		ButtonRunGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks up the launcher intent of a fixed package name; the result is null when no
				// such app is installed, which leads to the error dialog.
				Intent i = context.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
				if (i != null) {
				   i.addCategory(Intent.CATEGORY_LAUNCHER);
				   context.startActivity(i);
				} else {
				    Utils.ShowOkDialog(getActivity(), "Error", "You must download Minecraft PE app before run!");
				}
			}
		});
		
		// UnzipFile stores this flag after a successful extraction, so a map that is already
		// extracted opens with the run button in place of the download button.
		boolean IsDownload = SecondActivity.sharedPreferences.getBoolean("download_"+object.Id, false);
		if(IsDownload){
			ButtonDownload.setVisibility(View.INVISIBLE);
			ButtonRunGame.setVisibility(View.VISIBLE);
		}
			
	    
	}
	
	/**
	 * Called each time a load finishes, but acts only once Count reaches 2, then resets it.
	 * Example: the icon finishes first and Count becomes 1, so nothing happens; when the HTML
	 * arrives Count becomes 2 and the title, text and counts are filled in.
	 */
	private void SetText(){
		if(Count >=2){
			Count =0;
			if(ButtonDownload!=null)
			ButtonDownload.setVisibility(View.VISIBLE);
			txtDetail.setText(Html.fromHtml(TextData)) ;
		    txtTitle.setText(object.Title);
		    txtUpload.setText("Upload: "+object.User);
		    txtVote.setText("Vote: "+object.Vote);
		    txtDownload.setText("Download: "+object.Download);
		}
	}
	
	private class DownloadZip extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Fixed folder that UnzipFile extracts into; resolveEntry checks every entry against it.
		 */
		String ExtractFilePath ="/sdcard/games/com.mojang/minecraftWorlds/";
		String DownloadFilePath;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDownload.setVisibility(View.VISIBLE);
			ProgressDownload.setProgress(0);
		}

		@Override
		protected Boolean doInBackground(String... p) {
			int count;
			try {
				URL url = new URL(p[0]);
				// The length is read from this connection, while the bytes come through
				// url.openStream(), which opens a second connection to the same URL.
				URLConnection conection = url.openConnection();
				conection.connect();

				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();

				// download the file

				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				// The Parse file name is used as is and the file is placed at the root of /sdcard.
				DownloadFilePath = "/sdcard/" + p[1];

				OutputStream output = new FileOutputStream(DownloadFilePath);

				byte data[] = new byte[1024];

				long total = 0;

				// total is a long, so total * 100 cannot overflow int. For example, 512000 of
				// 1024000 bytes gives 50. Without a known length (-1) no progress is published.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					if (lenghtOfFile > 0)
					publishProgress((int) (total * 100 / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				return true;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// The percent fits the progress bar's default maximum of 100; the same value is shown
			// on the button text.
			ProgressDownload.setProgress(values[0]);
			ButtonDownload.setText("Downloading..." + values[0] + "%");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so the extraction task can be started from
			// here.
			if (result) {
				ProgressDownload.setProgress(0);
				new UnzipFile(DownloadFilePath, ExtractFilePath).execute();
			} else {
				Toast.makeText(context,"Can not load database! Please check your network!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Extracts the downloaded zip into TargetDir entry by entry and reports the entry count as
	 * progress; it returns 0 on success and -1 on any exception.
	 */
	class UnzipFile extends AsyncTask<Void, FileStruct, Integer>{
		String ZipFilePath;
		String TargetDir ;
		FileStruct FileUnzipping;
		
		public UnzipFile(String ZipFilePath,String TargetDir){
			this.ZipFilePath = ZipFilePath;
			this.TargetDir = TargetDir;
			FileUnzipping = new FileStruct();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The ZipFile is opened only to count the entries for the progress maximum; the
				// extraction itself reads the file again as a stream.
				ZipFile zip= new ZipFile(ZipFilePath);
				ProgressDownload.setMax(zip.size());
				zip.close();
				FileInputStream fin = new FileInputStream(ZipFilePath);
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// Every entry is counted, including ones skipped below, so with 3 entries the
					// last update reads "Extracting file...3/3".
					FileUnzipping.Index++;
					FileUnzipping.Name = ze.getName();
					publishProgress(FileUnzipping);
					
					// Entries whose paths lead outside TargetDir resolve to null and are skipped
					// without being written.
					File entryFile = resolveEntry(ze.getName());
					if (entryFile == null) {
						zin.closeEntry();
						continue;
					}
					
					if (ze.isDirectory()) {
						if (!entryFile.isDirectory()) {
							entryFile.mkdirs();
						}
					} else {
						// Zips may list a file without its folder entries, so the parent
						// folders are made first.
						entryFile.getParentFile().mkdirs();
						FileOutputStream fout = new FileOutputStream(entryFile);
						BufferedOutputStream bufout = new BufferedOutputStream(
								fout);
						byte[] buffer = new byte[1024];
						int read = 0;
						while ((read = zin.read(buffer)) != -1) {
							bufout.write(buffer, 0, read);
						}

						// closeEntry finishes this entry before the next getNextEntry call.
						zin.closeEntry();
						bufout.close();
						fout.close();
					}

				}
				zin.close();
				Log.d("Unzip", "# complete. path :  " + TargetDir);
			} catch (Exception e) {
				Log.d("Unzip", "#Unzipping failed");
				e.printStackTrace();
				return -1;
			}
			return 0;
		}
		
		/**
		 * Both paths are made canonical, so "..", "." and links are resolved before the
		 * comparison. With base /a/worlds, the name "w/level.dat" gives /a/worlds/w/level.dat and
		 * is accepted, while "../x" gives /a/x and is refused. The added separator stops
		 * /a/worldsX from passing as a prefix match.
		 */
		private File resolveEntry(String name) throws IOException {
			File base = new File(TargetDir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			if (target.equals(base)
					|| target.getPath().startsWith(base.getPath() + File.separator)) {
				return target;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(FileStruct... values) {
			super.onProgressUpdate(values);
			
			// Progress is read from the shared FileUnzipping object, not from the values passed
			// in.
			ProgressDownload.setProgress(FileUnzipping.Index);
			ButtonDownload.setText("Extracting file..." + FileUnzipping.Index + "/" + ProgressDownload.getMax());
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			ProgressDownload.setVisibility(View.INVISIBLE);
			// A failed extraction is told and leaves the map not downloaded.
			if (result != 0) {
				Utils.ShowToast(context, "Can not extract this file!", false);
				return;
			}
			// Only a successful extraction reaches here. It swaps the buttons and stores the
			// download flag, and commit writes that flag before returning.
			ButtonDownload.setVisibility(View.INVISIBLE);	
			ButtonRunGame.setVisibility(View.VISIBLE);
			SharedPreferences.Editor edit = SecondActivity.sharedPreferences.edit();
			edit.putBoolean("download_"+object.Id, true);
			edit.commit();
			// getActivity() returns null once the fragment is detached, and the try keeps a failed
			// toast from ending this callback with an exception.
			try{
			Toast.makeText(getActivity(), "Download sucess!",
					Toast.LENGTH_SHORT).show();
			}catch(Exception e){e.printStackTrace();}
		}	
	}
	
	/**
	 * Shared between the extraction loop and progress updates: the number of entries read so far
	 * and the current entry name.
	 */
	class FileStruct{
		public String Name;
		public int Index;
	}

	
	
}
