/*
 * Four string settings defaulting to empty; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.welvono.consultant.objects;

import lombok.Data;

@Data
public class ServerEcpSettings {

    private String serverId = "";
    private String lpu = "";
    private String xmlType = "";
    private String xmlId = "";
}
