/*
 * Describes one entry by a column name, a show-tab value and a display text, all strings. The
 * fields are public and also have getters and setters, so callers may read or write them either
 * way. The class is Serializable.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class HomeFragmentModel implements Serializable{
   
	public String ColumnName;
	public String ShowTab;
	public String DisplayText;
	
	
	
	public String getColumnName() {
		return ColumnName;
	}

	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}

	public String getShowTab() {
		return ShowTab;
	}

	public void setShowTab(String showTab) {
		ShowTab = showTab;
	}

	public String getDisplayText() {
		return DisplayText;
	}

	public void setDisplayText(String displayText) {
		DisplayText = displayText;
	}

	public HomeFragmentModel(String columnName, String showTab, String displayText) {
		super();
		ColumnName = columnName;
		ShowTab = showTab;
		DisplayText = displayText;
	}
	
}
