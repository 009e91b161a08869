/*
 * Holds popup settings as six lists of strings: URL, landscape URL and target, once without and
 * once with the _tab suffix. Each setter appends to its list rather than replacing a value, so
 * repeated calls build up one entry per call. Each getter returns the live list, so a caller that
 * changes it changes this object.
 */
package kr.co.selrifen.hybrid.util;

import java.util.ArrayList;

public class DataInfo {

	private  ArrayList<String> popup_url              = new ArrayList<String>();
	private  ArrayList<String> popup_url_landscape    = new ArrayList<String>();
    private  ArrayList<String> popup_target    	     = new ArrayList<String>();
    
    private  ArrayList<String> popup_url_tab    	        = new ArrayList<String>();
    private  ArrayList<String> popup_target_tab    	    = new ArrayList<String>();
    private  ArrayList<String> popup_url_tab_landscape   = new ArrayList<String>();

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public ArrayList<String> getPopup_url() {
		return popup_url;
	}

	/**
	 * Appends with no duplicate check; the same URL passed twice is stored twice.
	 */
	public void setPopup_url(String popup_url) {
		this.popup_url.add(popup_url);
	}

	public ArrayList<String> getPopup_url_landscape() {
		return popup_url_landscape;
	}

	public void setPopup_url_landscape(String popup_url_landscape) {
		this.popup_url_landscape.add(popup_url_landscape);
	}

	public ArrayList<String> getPopup_target() {
		return popup_target;
	}

	public void setPopup_target(String popup_target) {
		this.popup_target.add(popup_target);
	}

	public ArrayList<String> getPopup_url_tab() {
		return popup_url_tab;
	}

	public void setPopup_url_tab(String popup_url_tab) {
		this.popup_url_tab.add(popup_url_tab);
	}
	
	

	public ArrayList<String> getPopup_target_tab() {
		return popup_target_tab;
	}

	public void setPopup_target_tab(String popup_target_tab) {
		this.popup_target_tab.add(popup_target_tab);
	}

	public ArrayList<String> getPopup_url_tab_landscape() {
		return popup_url_tab_landscape;
	}

	public void setPopup_url_tab_landscape(String popup_url_tab_landscape) {
		this.popup_url_tab_landscape.add(popup_url_tab_landscape);
	}
	

}
