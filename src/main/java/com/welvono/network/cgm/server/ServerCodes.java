/*
 * Integer codes exchanged with the server, in two groups: result or message kinds for a
 * measurement, and request operation codes. The class only holds constants.
 */
package com.welvono.network.cgm.server;

public class ServerCodes {

	/*
	 * operation codes
	 * */
	
	public final static int measurementDone = 1;
	public final static int measurementMessage = 2;
	public final static int measurementError = 3;
	
	public final static int measurementTypedMessage = 4;
	public final static int measurementTypedError = 5;
	
	/**
	 * This code is negative, unlike the operation codes. It is also separate from
	 * NetworkException's default of -1.
	 */
	public final static int errorMeasurementNotFound = -5;
	
	/**
	 * Values repeat across groups: ok and measurementDone are both 1, loginClient and
	 * measurementError are both 3, and getItemDomains and receiveObjectsMeasurements are both 28.
	 * A bare int cannot say which constant it came from, so read it by the call it belongs to.
	 */
	public final static int ok = 1;
	
	public final static int loginClient = 3;
	
	public final static int getItemInfo = 7;
	public final static int sendObjectsList = 8;
	public final static int getItemDomains = 28;
	public final static int getExpertStatus = 9;
	public final static int getExpertsStatusList = 37;
	public final static int getObjectMeasurementList = 12;
	public final static int getObjectMeasurement = 13;
	public final static int createNewObject=10;
	
	public final static int cancelMeasurementProcess = 24;
	public final static int receiveAndProcessWithSpecifiedExpert = 23;
	public final static int receiveAndProcessWithSpecifiedExpertAndOptionsServerPolitic = 26;
	
	public final static int receiveObjectMeasurement = 27;
	public final static int receiveObjectsMeasurements = 28;
	
	public final static int mesGetMeasurementsDiagnoses = 31;
	public final static int mesGetHolMeasurementDiagnoses = 18;
	public final static int mesGetHolMeasurementFilesList = 19;
	
	public final static int getMeasurementProcessStatus = 34;
}
