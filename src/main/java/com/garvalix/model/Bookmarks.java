/*
 * Holds one bookmark row. DbHelper fills it with Gson from GetBookmarks or BookmarkSub rows and
 * writes it back through the same name matching, so a field's name decides which column it maps
 * to.
 */
package com.garvalix.model;

/**
 * A bookmark (DynamoDB Bookmarks, GetBookmarks table).
 */
public class Bookmarks {

	/**
	 * Together with id, uid forms the UNIQUE key of the GetBookmarks table, so replacing a
	 * bookmark with the same pair overwrites the stored row.
	 */
	private String uid;
	private String id;
	private String mid;
	private String iss_id;
	private String tit;
	private String bt;
	private String pi;
	private String process;
	private String it;
	private String ft;
	private String bp;
	private String bd;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getIss_id() {
		return iss_id;
	}

	public void setIss_id(String iss_id) {
		this.iss_id = iss_id;
	}

	public String getTit() {
		return tit;
	}

	public void setTit(String tit) {
		this.tit = tit;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getPi() {
		return pi;
	}

	public void setPi(String pi) {
		this.pi = pi;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getIt() {
		return it;
	}

	public void setIt(String it) {
		this.it = it;
	}

	public String getFt() {
		return ft;
	}

	public void setFt(String ft) {
		this.ft = ft;
	}

	public String getBp() {
		return bp;
	}

	public void setBp(String bp) {
		this.bp = bp;
	}

	public String getBd() {
		return bd;
	}

	public void setBd(String bd) {
		this.bd = bd;
	}
}
