/*
 * Extends ServerIdObject with details of one study's link to a server: the study id, a status code
 * and text, an edition number, a send date and an expert id. Its only constructor passes the
 * server object id and server id to the superclass.
 */
package com.welvono.common.model.objects;

import java.util.Date;

public class StudyServerIdObject extends ServerIdObject {

    private Long idStudy;

    private Integer statusCode;

    /**
     * Starts at 0 while the other fields start null; setEdition can still store null.
     */
    private Integer edition = 0;

    private String status;

    private Date sendDate;

    private String expertId;

    public StudyServerIdObject(long serverObjectId, String serverId) {
        super(serverObjectId, serverId);
    }

    public Long getIdStudy() {
        return idStudy;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Integer getEdition() {
        return edition;
    }

    public String getStatus() {
        return status;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setIdStudy(Long idStudy) {
        this.idStudy = idStudy;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setEdition(Integer edition) {
        this.edition = edition;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }
    
}
