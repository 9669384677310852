/*
 * Plain mutable holder for one audio file record, with no checks. Each field stays at 0 or null
 * until its setter is called, and every getter returns the field exactly as it was set.
 */
package com.welnetia.media.naturesound.meditation.breathlite.bo;

/**
 * One row of tb_audio_files, linked to its guide detail by d_id.
 */
public class AudioFiles {
	
	int f_id;
	String f_name;
	String f_saved_name;
	String f_link;
	int d_id;
	
	public int getF_id() {
		return f_id;
	}
	
	public void setF_id(int f_id) {
		this.f_id = f_id;
	}
	
	public String getF_name() {
		return f_name;
	}
	
	public void setF_name(String f_name) {
		this.f_name = f_name;
	}
	
	public String getF_saved_name() {
		return f_saved_name;
	}
	
	public void setF_saved_name(String f_saved_name) {
		this.f_saved_name = f_saved_name;
	}
	
	public String getF_link() {
		return f_link;
	}
	
	public void setF_link(String f_link) {
		this.f_link = f_link;
	}
	
	public int getD_id() {
		return d_id;
	}
	
	public void setD_id(int d_id) {
		this.d_id = d_id;
	}
}
