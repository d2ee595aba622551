/*
 * Pairs an object's identifier on a server with that server's identifier; PatientObject keeps a
 * list of these per patient.
 */
package com.welvono.common.model.objects;

public class ServerIdObject {

    private Long serverObjectId;
    private String serverId;

    /**
     * The primitive parameter means the constructor never stores a null object id, though
     * setServerObjectId can.
     */
    public ServerIdObject(long serverObjectId, String serverId) {
        super();
        this.serverObjectId = serverObjectId;
        this.serverId = serverId;
    }

    public Long getServerObjectId() {
        return serverObjectId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerObjectId(Long serverObjectId) {
        this.serverObjectId = serverObjectId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
