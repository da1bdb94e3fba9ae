/*
 * A mutable record of six string fields, each stored and returned exactly as given, with no
 * checks.
 */
package com.garvalix.model;

/**
 * A magazine's versions and issue dates, as kept in the DynamoDB Magazines table.
 */
public class Magazines {

	/**
	 * Every value here is a String, including any that look numeric, so comparing versions needs
	 * parsing first: as text, "10" sorts before "9".
	 */
	private String mid;
	private String mmv;
	private String miv;
	private String an_lid;
	private String an_fid;
	private String mcv;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMmv() {
		return mmv;
	}

	public void setMmv(String mmv) {
		this.mmv = mmv;
	}

	public String getMiv() {
		return miv;
	}

	public void setMiv(String miv) {
		this.miv = miv;
	}

	public String getAn_lid() {
		return an_lid;
	}

	public void setAn_lid(String an_lid) {
		this.an_lid = an_lid;
	}

	public String getAn_fid() {
		return an_fid;
	}

	public void setAn_fid(String an_fid) {
		this.an_fid = an_fid;
	}

	public String getMcv() {
		return mcv;
	}

	public void setMcv(String mcv) {
		this.mcv = mcv;
	}
}
