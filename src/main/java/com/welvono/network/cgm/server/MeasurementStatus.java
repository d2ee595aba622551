/*
 * Holds the reported state of one measurement that was sent off for analysis: a timestamp, a
 * numeric status taken from the constants below, and the id, name and zone of the expert involved.
 * It is a plain mutable holder with no checks; Server.getMeasurementStatus returns one.
 */
package com.welvono.network.cgm.server;

import java.util.Date;

public class MeasurementStatus {

	/*
	 * this static variables define the process status
	 * */
	
	public static final int MEASUREMENT_STATUS_UNKNOWN = 0;
	public static final int MEASUREMENT_STATUS_DISPATCHING = 1;
	public static final int MEASUREMENT_STATUS_DISPATCHED = 2;
	public static final int MEASUREMENT_STATUS_SEND_TO_EXPERT = 3;
	public static final int MEASUREMENT_STATUS_PROCESSING = 4;
	public static final int MEASUREMENT_STATUS_COMPLETED = 5;
	/**
	 * The numbers do not follow stage order: ARRIVED_TO_EXPERT is 6, above COMPLETED at 5. Compare
	 * statuses by equality, not with < or >.
	 */
	public static final int MEASUREMENT_STATUS_ARRIVED_TO_EXPERT = 6;
	
	/*
	 * this class define the information about a object measurement, sending to the analyze process
	 * 
	 * */
	
	private Date dateTime;
	/**
	 * No setter checks this value against the constants. A new object reports 0,
	 * MEASUREMENT_STATUS_UNKNOWN, until setStatus is called.
	 */
	private int status;
	private String expertId;
	private String expertName;
	private String expertZone;
	
	public Date getDateTime() {
		return dateTime;
	}

	public int getStatus() {
		return status;
	}

	public String getExpertId() {
		return expertId;
	}

	public String getExpertName() {
		return expertName;
	}

	public String getExpertZone() {
		return expertZone;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setExpertId(String expertId) {
		this.expertId = expertId;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public void setExpertZone(String expertZone) {
		this.expertZone = expertZone;
	}
	

}
