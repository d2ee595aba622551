package com.welvono.model.m25db.entities;

import com.welvono.model.m25db.entities.ids.ServerPatientId;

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

/**
 * One id that a server has given to a patient. The key is the patient, serverPatientId and
 * serverId together, declared by ServerPatientId, so a patient may have ids on many servers. Key
 * fields must be set before persisting and left unchanged afterwards. Cascade DETACH only: saving
 * or removing this row never saves or removes the patient.
 */
@Entity
@Table(name = "ServerPatientId")
@IdClass(ServerPatientId.class)
public class ServerPatientIdEntity implements Serializable {
    /**
     * удаленный пациент
     */
    @ManyToOne(cascade = CascadeType.DETACH , fetch = FetchType.LAZY)
    @JoinColumn(name = "idPatient")
    @Id
    private PatientEntity idPatient;

    /**
     * id пациента на сервере
     */
    @Id
    private BigInteger serverPatientId;

    /**
     * идентификатор сервера
     */
    @Id
    private String serverId;

    /**
     * Конструктор для идентификатора сервера пациента
     * @param idPatient
     * @param serverPatientId
     * @param serverId
     */
    public ServerPatientIdEntity(PatientEntity idPatient, BigInteger serverPatientId
            , String serverId) {
        this.idPatient = idPatient;
        this.serverPatientId = serverPatientId;
        this.serverId = serverId;
    }

    /**
     * JPA needs a no-argument constructor to build rows read from the database.
     */
    public ServerPatientIdEntity(){}

    /**
     * Вернуть удаленный пациент
     *
     * @return
     */
    public PatientEntity getIdPatient() {
        // The patient is loaded lazily, so this may return a proxy that fails to load once the
        // session is closed.
        return idPatient;
    }

    /**
     * Вернуть id пациента на сервере
     *
     * @return
     */
    public BigInteger getServerPatientId() {
        return serverPatientId;
    }

    /**
     * Вернуть идентификатор сервера
     *
     * @return
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * Установить удаленный пациент
     *
     * @param idPatient
     */
    public void setIdPatient(PatientEntity idPatient) {
        this.idPatient = idPatient;
    }

    /**
     * Установить id пациента на сервере
     *
     * @param serverPatientId
     */
    public void setServerPatientId(BigInteger serverPatientId) {
        this.serverPatientId = serverPatientId;
    }

    /**
     * Установить идентификатор сервера
     *
     * @param serverId
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
