/*
 * Describes one template from a search reply, with every field a string. Under the layout in the
 * class doc, the numeric id is split in two: id 1004 lies under prefix/1/4/, since 1004/1000 is 1
 * and 1004%1000 is 4. No field is validated here.
 */
package org.dravoza.kgty.vo;

import java.io.Serializable;

/**
 * One template of a search reply: its files lie under prefix/(id/1000)/(id%1000)/.
 */
public class KaguJsons implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String des;
	private String wlim;
	private String prefix;
	private String total;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
