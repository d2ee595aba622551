/*
 * Gives every listener method an empty body, so a subclass overrides only the notifications it
 * needs; the combined id-and-status call does not forward to the separate id or status methods.
 */
package com.welvono.network.tools.measurement;

/**
 * адаптер для слушателя изменений в измерении
 */
public abstract class MeasurementListenerAdapter implements MeasurementListener {

	@Override
	public void idChanged(MeasurementIdChangeEvent event) {}

	@Override
	public void expertChanged(MeasurementExpertIdChangeEvent event) {}

	@Override
	public void statusChanged(MeasurementStatusChangeEvent event) {}

	@Override
	public void idAndStatusChanged(MeasurementIdChangeEvent idChangeEvent, MeasurementStatusChangeEvent statusChangeEvent) {}
}
