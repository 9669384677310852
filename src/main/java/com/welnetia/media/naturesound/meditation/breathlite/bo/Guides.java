/*
 * Plain mutable holder for one guide record: its id, name, description and icon URL, each read and
 * written through its own accessor.
 */
package com.welnetia.media.naturesound.meditation.breathlite.bo;

/**
 * One row of tb_guides.
 */
public class Guides {
	
	int g_id;
	String g_name;
	String g_desc;
	String g_icon_url;
	
	public int getG_id() {
		return g_id;
	}
	
	public void setG_id(int g_id) {
		this.g_id = g_id;
	}
	
	public String getG_name() {
		return g_name;
	}
	
	public void setG_name(String g_name) {
		this.g_name = g_name;
	}
	
	public String getG_desc() {
		return g_desc;
	}
	
	public void setG_desc(String g_desc) {
		this.g_desc = g_desc;
	}
	
	public String getG_icon_url() {
		return g_icon_url;
	}
	
	public void setG_icon_url(String g_icon_url) {
		this.g_icon_url = g_icon_url;
	}
}
