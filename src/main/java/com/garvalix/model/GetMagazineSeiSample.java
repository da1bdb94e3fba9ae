package com.garvalix.model;

/**
 * The stored SEI file path and password of an edition.
 */
public class GetMagazineSeiSample {

	private String fp;
	private String pw;

	/**
	 * Both values are fixed at construction; the class has no setters.
	 */
	public GetMagazineSeiSample(String fp, String pw) {
		this.fp = fp;
		this.pw = pw;
	}

	public String getFp() {
		return fp;
	}

	public String getPw() {
		return pw;
	}
}
