/*
 * Describes one playlist entry by title, URL, id and thumbnail, all strings set by the constructor
 * in that order. Each has a getter and setter, and nothing here checks that the URL or thumbnail
 * is well formed.
 */
package com.quanelin.fitness.model;

public class PlaylistItem {
 
	private String Title;
	private String URL;
	private String ID;
	private String Thumbnail;
	
	
	
	public PlaylistItem(String title, String uRL, String iD, String thumbnail) {
		super();
		Title = title;
		URL = uRL;
		ID = iD;
		Thumbnail = thumbnail;
	}



	public String getThumbnail() {
		return Thumbnail;
	}



	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}



	public String getTitle() {
		return Title;
	}



	public void setTitle(String title) {
		Title = title;
	}



	public String getURL() {
		return URL;
	}



	public void setURL(String uRL) {
		URL = uRL;
	}



	public String getID() {
		return ID;
	}



	public void setID(String iD) {
		ID = iD;
	}
	
	
	
}
