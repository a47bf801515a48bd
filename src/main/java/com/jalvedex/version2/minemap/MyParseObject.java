/*
 * Plain holder for one map entry's fields, including ad fields, which other code fills and reads
 * directly without checks.
 */
package com.jalvedex.version2.minemap;

import com.parse.ParseFile;

public class MyParseObject {
	public String Title;
	public ParseFile Icon;
	public ParseFile HtmlFile;
	public ParseFile Zip;
	public String User;
	public int Vote;
	public int Download;
	public String Date;
	public String Id;
	public int Type;
	public int Index;
	public boolean IsAds;
	public String AdsPackage;
	public int AdsClick;
}
