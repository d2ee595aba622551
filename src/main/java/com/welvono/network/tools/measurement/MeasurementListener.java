/*
 * Callback contract for measurement changes: one method for each change kind, plus one combined
 * call when the id and status change together.
 */
package com.welvono.network.tools.measurement;

/**
 * интерфейс слушателя событий в измерении
 */
public interface MeasurementListener {

	void idAndStatusChanged(MeasurementIdChangeEvent idChangeEvent, MeasurementStatusChangeEvent statusChangeEvent);

	void idChanged(MeasurementIdChangeEvent event);

	void expertChanged(MeasurementExpertIdChangeEvent idChangeEvent);

	void statusChanged(MeasurementStatusChangeEvent event);
}
