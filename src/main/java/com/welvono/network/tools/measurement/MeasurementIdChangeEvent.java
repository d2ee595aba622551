package com.welvono.network.tools.measurement;

/**
 * класс для описания события смены id измерения
 */
public class MeasurementIdChangeEvent {

	private final Long measurementId;

	public MeasurementIdChangeEvent(Long newId) {
		this.measurementId = newId;
	}

	public Long getMeasurementId() {
		return measurementId;
	}
}
