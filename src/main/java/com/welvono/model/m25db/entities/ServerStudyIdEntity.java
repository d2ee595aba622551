package com.welvono.model.m25db.entities;

import com.welvono.model.m25db.entities.ids.ServerStudyId;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The state of one study on one remote server, keyed by the study, serverStudyId and serverId
 * together through ServerStudyId. The other columns hold what the server last reported. statusCode
 * and status are stored separately, and nothing here keeps them in step. Cascade DETACH only:
 * persisting or removing this row never persists or removes the study.
 */
@Entity
@Table(name = "ServerStudyId")
@IdClass(ServerStudyId.class)
public class ServerStudyIdEntity implements Serializable {
    /**
     * удаленное исследование
     */
    @ManyToOne(cascade = CascadeType.DETACH, fetch = FetchType.LAZY)
    @JoinColumn(name = "idStudy")
    @Id
    private StudyEntity idStudy;

    /**
     * идентификатор исследования на сервере
     */
    @Id
    private BigInteger serverStudyId;

    /**
     * идентификатор сервера
     */
    @Id
    private String serverId;

    /**
     * дата отсылки
     */
    @Column(name = "sendDate")
    private Date sendDate;

    /**
     * удаленный эксперт обработки на сервере
     */
    @Column(name = "expertId")
    private String expertId;

    /**
     * код текущего состояния на сервере
     */
    @Column(name = "statusCode")
    private Integer statusCode;

    /**
     * расшифровка статуса
     */
    @Column(name = "status")
    private String status;

    /**
     * номер редакции данных на сервере
     */
    @Column(name = "edition")
    private Integer edition;

    /**
     * Конструктор для статуса исследования на сервере
     * @param idStudy
     * @param serverStudyId
     * @param serverId
     */
    public ServerStudyIdEntity(StudyEntity idStudy, BigInteger serverStudyId
            , String serverId) {
        // Sets the key only. sendDate, expertId, statusCode, status and edition stay null until
        // their setters are called.
        this.idStudy = idStudy;
        this.serverStudyId = serverStudyId;
        this.serverId = serverId;
    }

    /**
     * Required by JPA to build rows read from the database.
     */
    public ServerStudyIdEntity(){
    }

    /**
     * Установить удаленное исследование
     *
     * @param idStudy
     */
    public void setIdStudy(StudyEntity idStudy) {
        // Key field, like serverStudyId and serverId: set it before persisting and leave it
        // unchanged afterwards.
        this.idStudy = idStudy;
    }

    /**
     * Установить идентификатор исследования на сервере
     *
     * @param serverStudyId
     */
    public void setServerStudyId(BigInteger serverStudyId) {
        this.serverStudyId = serverStudyId;
    }

    /**
     * Установить идентификатор сервера
     *
     * @param serverId
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Установить дата отсылки
     *
     * @param sendDate
     */
    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * Установить удаленный эксперт обработки на сервере
     *
     * @param expertId
     */
    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    /**
     * Установить код текущего состояния на сервере
     *
     * @param statusCode
     */
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Установить расшифровка статуса
     *
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Установить номер редакции данных на сервере
     *
     * @param edition
     */
    public void setEdition(Integer edition) {
        this.edition = edition;
    }

    /**
     * Вернуть удаленное исследование
     *
     * @return
     */
    public StudyEntity getIdStudy() {
        // The study is loaded lazily, so outside an open session this may return a proxy that
        // cannot be initialised.
        return idStudy;
    }

    /**
     * Вернуть идентификатор исследования на сервере
     *
     * @return
     */
    public BigInteger getServerStudyId() {
        return serverStudyId;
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
     * Вернуть дата отсылки
     *
     * @return
     */
    public Date getSendDate() {
        return sendDate;
    }

    /**
     * Вернуть удаленный эксперт обработки на сервере
     *
     * @return
     */
    public String getExpertId() {
        return expertId;
    }

    /**
     * Вернуть код текущего состояния на сервере
     *
     * @return
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Вернуть расшифровка статуса
     *
     * @return
     */
    public String getStatus() {
        return status;
    }

    /**
     * Вернуть номер редакции данных на сервере
     *
     * @return
     */
    public Integer getEdition() {
        return edition;
    }
}
