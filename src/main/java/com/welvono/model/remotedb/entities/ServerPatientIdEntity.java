/*
 * Maps ServerPatientId rows, each pairing a patient with a BigInteger id and a string server id.
 * All three fields together form the composite primary key, described by the ServerPatientId id
 * class, whose properties must match these field names. Rows are normally created with the
 * three-argument constructor and added to the patient's cascading list.
 */
package com.welvono.model.remotedb.entities;

import com.welvono.model.remotedb.entities.ids.ServerPatientId;

import java.io.Serializable;
import java.math.BigInteger;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "ServerPatientId")
@IdClass(ServerPatientId.class)
public class ServerPatientIdEntity implements Serializable {
	
	/**
	 * JPA needs this no-argument constructor to create instances for rows it loads.
	 */
	public ServerPatientIdEntity(){
		
	}
	/**
	 * Sets all three key parts at once; changing any of them later through a setter changes the
	 * entity's identity, not just one of its values.
	 */
	public ServerPatientIdEntity(PatientEntity pe, BigInteger serverPatientId, String serverId) {
		this.idPatient = pe;
		this.serverPatientId = serverPatientId;
		this.serverId = serverId;
	}
	
	/**
	 * Lazy fetch loads the patient only on first access, so that access must happen while the
	 * persistence context is still open.
	 */
	@ManyToOne (cascade = {CascadeType.DETACH}, fetch = FetchType.LAZY)
	@JoinColumn(name = "idPatient")
	@Id
	private PatientEntity idPatient;

	@Id
	private BigInteger serverPatientId;

	
	@Id
	private String serverId;

	public PatientEntity getIdPatient() {
		return idPatient;
	}

	public BigInteger getServerPatientId() {
		return serverPatientId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setIdPatient(PatientEntity idPatient) {
		this.idPatient = idPatient;
	}

	public void setServerPatientId(BigInteger serverPatientId) {
		this.serverPatientId = serverPatientId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	

	
}
