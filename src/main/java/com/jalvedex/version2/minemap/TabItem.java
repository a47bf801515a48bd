package com.jalvedex.version2.minemap;

/**
 * Pairs a tab's numeric Type with its Name shown on menu buttons.
 */
public class TabItem {
	public int Type;
	public String Name;
	
	public TabItem(int Type, String Name) {
		this.Type = Type;
		this.Name = Name;
	}
}
