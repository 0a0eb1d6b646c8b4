/*
 * Entity is a plain mutable holder for short text, long text, a URL and an icon resource id;
 * unlike the other entities it does not implement IEntity, and iconResourceId stays 0 until set.
 */
package com.ralnelor.market.diarios.core.data.entities;

public class Entity {

	private String shortText;
	private String longText;
	private String url;
	private int iconResourceId;
	
	public void setShortText(String shortText) {
		this.shortText = shortText;
	}
	public String getShortText() {
		return shortText;
	}

	public void setLongText(String longText) {
		this.longText = longText;
	}
	public String getLongText() {
		return longText;
	}


	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	
	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}
	public int getIconResourceId() {
		return iconResourceId;
	}
	
	
}
