/*
 * Composite key for a study's id on one server: the three fields are compared together by value,
 * so two keys are equal only when study, server and server-side id all match.
 */
package com.welvono.model.m25db.entities.ids;

import com.welvono.model.m25db.entities.StudyEntity;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

public class ServerStudyId implements Serializable {

    BigInteger serverStudyId;

    String serverId;

    StudyEntity idStudy;

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || this.getClass() != o.getClass()) {
            return false;
        }
        ServerStudyId that = (ServerStudyId)o;
        // The study is compared through StudyEntity.equals, and the BigInteger id by value, so 5
        // and 5 from different instances still match.
        return Objects.equals(this.idStudy, that.idStudy) && Objects.equals(this.serverId, that.serverId) && Objects.equals(this.serverStudyId, that.serverStudyId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal keys always land in the same
        // hash bucket.
        return Objects.hash(this.idStudy, this.serverId, this.serverStudyId);
    }
}//End:ServerStudyId
