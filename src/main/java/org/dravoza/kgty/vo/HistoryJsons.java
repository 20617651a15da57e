/*
 * Carries one of today's history, festival or birthday templates as strings: where it is found
 * (path, fname), its preview, description, wlim, total and title. Nothing is parsed or checked
 * here, so values that look numeric, such as total, stay text for callers to convert. Unset fields
 * are null.
 */
package org.dravoza.kgty.vo;

import java.io.Serializable;

/**
 * One of today's history, festival or birthday templates.
 */
public class HistoryJsons implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String prev;
	private String des;
	private String wlim;
	private String total;
	private String fname;
	private String title;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getWlim() {
		return wlim;
	}

	public void setWlim(String wlim) {
		this.wlim = wlim;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
