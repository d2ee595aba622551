/*
 * Declares the client-side contract for one remote server. Profile setup, patient creation and
 * lookup, expert queries, sending studies singly or in packs, and reading back decisions, status
 * and Hol files all go through it. Most payloads are passed as raw byte arrays, and failures are
 * reported as NetworkException. Five methods declare no exception: setProfile, networkStop,
 * itemsPortIsBusy, getServerId and getZone.
 */
package com.welvono.network.cgm.server;

import com.welvono.network.cgm.Profile;
import com.welvono.network.cgm.items.ExpertItem;
import com.welvono.network.cgm.items.PatientItem;
import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.tools.measurement.ObservableMeasurement;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Server {

	/**
	 * These are connection-kind values 0 and 1. No method in this interface takes them as a
	 * parameter.
	 */
	public final static int planeConnection = 0;
	public final static int sslConnection = 1;
	
	public void setProfile(Profile profile);
	
	public long createServerPatient(byte []baXmlObject) throws NetworkException;
	public List<PatientItem> getObjectByDescription(byte []baXmlObjectDescription) throws NetworkException;
	public String[] getObjectByRemoteID(String sRemoteID) throws NetworkException;
	public byte[] getECGsPack(long lFunctionalTestId,Date dFuncTestDateTime) throws NetworkException;
	public List<ExpertItem> getExperts(boolean bOnlyPersonal) throws NetworkException;
	public ExpertItem getExpertStatus(String sExpertId) throws NetworkException;
	public void sendUnsentStudies(byte[] baUnsentStudy) throws NetworkException;
	/**
	 * The second-opinion flag, the expert policy number and the extra comment test id go out with
	 * the study. Unlike sendHolStudy, this method returns bytes.
	 */
	public byte[] sendStudy(byte[] baFuncTest, ObservableMeasurement omMeasurement, String sExpertId, int nSpecialExpertPolitic, PatientItem piPatientInfo, long lAdditionalCommentFunctestId, boolean bSecondOpinion) throws NetworkException;	
	public void sendHolStudy(byte[] baFuncTest,ObservableMeasurement omMeasurement,
			String sExpertId,int nSpecialExpertPolitic,PatientItem piPatientInfo,
			long lAdditionalCommentFunctestId,boolean bSecondOpinion) throws NetworkException;
	public byte[] sendPackStudies(byte[] baFuncTestIds) throws NetworkException;
	/**
	 * The result is keyed by functional test id. Each value is a raw byte payload, one per id that
	 * the server answers for.
	 */
	public Map<Long,byte[]> getStudyDecisions(long[] lFuncrionalTestIds) throws NetworkException;
	public MeasurementStatus getMeasurementStatus(long lMeasurementId) throws NetworkException;
	
	public byte[] getHolFilesZip(String measurementId,String[] fileName) throws NetworkException;
	public byte[] getHolMeasurementFilesListXml(String measurementId) throws NetworkException;

	
	/**
	 * It takes the same functional test id that was used when the study was sent.
	 */
	public void stopProcess(long lFuncrionalTestId) throws NetworkException;
	
	public void networkStop();
	public void checkConnection() throws NetworkException;
	public boolean itemsPortIsBusy();
	
	public String getServerId();
	public String getZone();
	
	/**
	 * Unlike setProfile, this can fail with NetworkException.
	 */
	public void removeProfile() throws NetworkException;
	
	
	
	
	
}
