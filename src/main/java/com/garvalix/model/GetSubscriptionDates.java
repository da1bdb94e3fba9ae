package com.garvalix.model;

/**
 * Start and end of one subscription, epoch millis (comparable with Issues.getEditionPublished).
 */
public class GetSubscriptionDates {

	/**
	 * Boxed Longs, so either bound may be null; unboxing a null one throws NullPointerException.
	 */
	private Long startDate;
	private Long endDate;

	public GetSubscriptionDates(Long startDate, Long endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Long getStartDate() {
		return startDate;
	}

	public Long getEndDate() {
		return endDate;
	}
}
