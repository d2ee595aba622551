/*
 * Lombok generates getters and setters; serverId starts empty, the other strings null, and both
 * int codes 0.
 */
package com.welvono.consultant.objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SettingsEcpDoctor {

    private String serverId = "";
    private String fio;
    private String snils;
    private String id;
    private int postCode;
    private int specializationCode;

}
