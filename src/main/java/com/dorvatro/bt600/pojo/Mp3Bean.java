/*
 * Plain holder for one audio track's id, title, size, url and a checked flag; size can be set but
 * has no getter.
 */
package com.dorvatro.bt600.pojo;

public class Mp3Bean {
	private long id;
	private String title;
	private long size;
	private String url;
	private boolean isCheck;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
