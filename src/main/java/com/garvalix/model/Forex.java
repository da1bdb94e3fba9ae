package com.garvalix.model;

/**
 * One currency rate: rate converts USD to the local currency, dcr local to USD.
 */
public class Forex {

	/**
	 * Mapped by hand in DbHelper, so these names need not match the ForexRate columns. The stored
	 * fetch time is not carried.
	 */
	private String countryCode;
	private String currencyCode;
	/**
	 * rate and dcr are kept as text exactly as stored.
	 */
	private String rate;
	private String dcr;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getDcr() {
		return dcr;
	}

	public void setDcr(String dcr) {
		this.dcr = dcr;
	}
}
