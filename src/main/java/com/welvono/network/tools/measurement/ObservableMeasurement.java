/*
 * Holds a measurement's id, expert id, and status text and code, and notifies registered listeners
 * after each setter stores its values. Every setter loops over a copy of the listener list, so a
 * listener may add or remove listeners during a notification without breaking the loop. Setting
 * the id and status together sends one combined event instead of separate id and status events.
 */
package com.welvono.network.tools.measurement;

import java.util.ArrayList;
import java.util.List;

public class ObservableMeasurement {

	public ObservableMeasurement() {
		listeners = new ArrayList<>();
	}

	/**
	 * There is no duplicate check: a listener added twice is notified twice, and one removal drops
	 * only its first occurrence.
	 */
	public void addObjectListener(MeasurementListener objectListener) {
		listeners.add(objectListener);
	}

	/**
	 * Returns the live list, so changes made through it affect who gets notified.
	 */
	public List<MeasurementListener> getListeners() {
		return listeners;
	}

	public void removeObjectListener(MeasurementListener objectListener) {
		listeners.remove(objectListener);
	}

	public void removeAllListeners(){
		listeners.clear();
	}

	public void setMeasurementId(Long id) {
		this.measurementId = id;
		List<MeasurementListener> list = new ArrayList<>(listeners);
		for(MeasurementListener l : list) l.idChanged(new MeasurementIdChangeEvent(id));
	}

	public void setExpertId(String expertId) {
		this.expertId = expertId;
		List<MeasurementListener> list = new ArrayList<>(listeners);
		for(MeasurementListener l : list) l.expertChanged(new MeasurementExpertIdChangeEvent(expertId));
	}

	public void setStatus(String status, Integer statusCode) {
		this.status = status;
		this.statusCode = statusCode;
		List<MeasurementListener> list = new ArrayList<>(listeners);
		for(MeasurementListener l : list) l.statusChanged(new MeasurementStatusChangeEvent(status, statusCode));
	}

	public void setMeasurementIdAndStatus(Long id, String status, Integer statusCode) {
		this.measurementId = id;
		this.status = status;
		this.statusCode = statusCode;
		List<MeasurementListener> list = new ArrayList<>(listeners);
		for(MeasurementListener l : list) l.idAndStatusChanged(new MeasurementIdChangeEvent(id), new MeasurementStatusChangeEvent(status, statusCode));
	}

	public Long getMeasurementId() {
		return measurementId;
	}

	public String getExpertId() {
		return expertId;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public String getStatus() {
		return status;
	}

	private Long measurementId;
	private String expertId;
	private Integer statusCode;
	private String status;
	protected List<MeasurementListener> listeners;
}
