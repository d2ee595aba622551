/*
 * Maps one row of the ServerStudyId table, which links a study to an identifier it carries on a
 * given server. The row's identity is the whole triple of study, serverStudyId and serverId,
 * declared through the ServerStudyId id class. Studies list these rows in serverStudyIds, but the
 * foreign key is written from this class's idStudy field.
 */
package com.welvono.model.remotedb.entities;

import com.welvono.model.remotedb.entities.ids.ServerStudyId;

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
@Table(name = "ServerStudyId")
@IdClass(ServerStudyId.class)
public class ServerStudyIdEntity implements Serializable {

    public ServerStudyIdEntity(StudyEntity studyEntity, BigInteger serverStudyId, String serverId) {
        this.idStudy = studyEntity;
        this.serverStudyId = serverStudyId;
        this.serverId = serverId;
    }

    /**
     * No-argument constructor that JPA needs to build rows read from the database.
     */
    public ServerStudyIdEntity() {

    }

    public void setIdStudy(StudyEntity idStudy) {
        this.idStudy = idStudy;
    }

    public void setServerStudyId(BigInteger serverStudyId) {
        this.serverStudyId = serverStudyId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public StudyEntity getIdStudy() {
        return idStudy;
    }

    public BigInteger getServerStudyId() {
        return serverStudyId;
    }

    public String getServerId() {
        return serverId;
    }


    /**
     * Only DETACH cascades, so detaching this row also detaches its study.
     */
    @ManyToOne(cascade= CascadeType.DETACH, fetch = FetchType.LAZY)
    @JoinColumn(name = "idStudy")
    @Id
    private StudyEntity idStudy;           //будет повторяющимся, тоесть довольно часто будет идти этот id

    @Id
    private BigInteger serverStudyId;

    @Id
    private String serverId;



}
