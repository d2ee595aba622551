package com.welvono.network.tools.measurement;

/**
 * класс для описания события смены id эксперта в измерении
 */
public class MeasurementExpertIdChangeEvent {

	private final String expertId;

	public MeasurementExpertIdChangeEvent(String expertId) {
		this.expertId = expertId;
	}

	public String getExpertId() {
		return expertId;
	}
}
