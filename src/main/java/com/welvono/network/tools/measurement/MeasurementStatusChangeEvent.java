/*
 * Immutable pair of a status text and its numeric code, both fixed in the constructor. The code is
 * an Integer, so it may be null.
 */
package com.welvono.network.tools.measurement;

/**
 * класс для описания события смены статуса измерения
 */
public class MeasurementStatusChangeEvent {

	private final String status;
	private final Integer statusCode;

	public MeasurementStatusChangeEvent(String status, Integer statusCode) {
		this.status = status;
		this.statusCode = statusCode;
	}

	public String getStatus() {
		return status;
	}

	public Integer getStatusCode() {
		return statusCode;
	}
}
