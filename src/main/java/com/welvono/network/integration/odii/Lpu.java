package com.welvono.network.integration.odii;

public class Lpu {
    /**
     * LPU name (FHIR "display")
     */
    private final String name;
    /**
     * LPU code (FHIR "code")
     */
    private final String code;

    public Lpu(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
