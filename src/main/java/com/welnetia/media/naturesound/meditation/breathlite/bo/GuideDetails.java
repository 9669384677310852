/*
 * Plain mutable holder for one guide detail record: a title, a description and two ids. Fields
 * keep their defaults of 0 or null until their setters run.
 */
package com.welnetia.media.naturesound.meditation.breathlite.bo;

/**
 * One row of tb_guide_details, linked to its guide by g_id.
 */
public class GuideDetails {
	
	int d_id;
	String d_title;
	String d_desc;
	int g_id;
	
	public int getD_id() {
		return d_id;
	}
	
	public void setD_id(int d_id) {
		this.d_id = d_id;
	}
	
	public String getD_title() {
		return d_title;
	}
	
	public void setD_title(String d_title) {
		this.d_title = d_title;
	}
	
	public String getD_desc() {
		return d_desc;
	}
	
	public void setD_desc(String d_desc) {
		this.d_desc = d_desc;
	}
	
	public int getG_id() {
		return g_id;
	}
	
	public void setG_id(int g_id) {
		this.g_id = g_id;
	}
}
