/*
 * Holds one ad: its server id, the image to show and the link to open. LoadData sends the id in
 * show and click reports.
 */
package com.ellevan.sdk.main.module;

/**
 * One ad as the views show it.
 */
public class ADModel {
	private String id;
	private String contentUrl;
	private String clickUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
