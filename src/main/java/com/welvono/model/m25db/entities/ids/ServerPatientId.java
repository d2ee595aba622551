/*
 * Composite key for a patient's id on one server: the three fields are compared together by value,
 * so two keys are equal only when patient, server and server-side id all match.
 */
package com.welvono.model.m25db.entities.ids;

import com.welvono.model.m25db.entities.PatientEntity;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

public class ServerPatientId implements Serializable {

    BigInteger serverPatientId;

    String serverId;

    PatientEntity idPatient;

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || this.getClass() != o.getClass()) {
            return false;
        }
        ServerPatientId that = (ServerPatientId)o;
        // The patient is compared through PatientEntity.equals, and the BigInteger id by value, so
        // 5 and 5 from different instances still match.
        return Objects.equals(this.idPatient, that.idPatient) && Objects.equals(this.serverId, that.serverId) && Objects.equals(this.serverPatientId, that.serverPatientId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal keys always land in the same
        // hash bucket.
        return Objects.hash(this.idPatient, this.serverId, this.serverPatientId);
    }
}//End:ServerPatientId
