/*
 * Mutable holder for one decoded EDF recording and its patient details; Lombok @Data generates
 * accessors, equals, hashCode and toString from these fields.
 */
package com.welvono.common.utils;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class EdfStructure {
    private int ecgLeadsCount;
    private int ecgGroupLeadsCount;
    private byte[] ecgLeads;
    private List<int[]> ecgData;
    private Date ecgDateTime;
    private int ecgSecLen;
    private int ecgType;

    private Date patBirthDate;
    private int patGender;
    private int ecgFrequency;
    private boolean ecgApm;
    private String patLastName;
    private String patFirstName;
    private String patPatronymic;
}
