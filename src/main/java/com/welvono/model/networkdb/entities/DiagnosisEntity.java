package com.welvono.model.networkdb.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A diagnosis of the network archive; STUDY.KD holds the ids of a study's two diagnoses as
 * big-endian shorts.
 */
@Entity
@Table(name = "DIAGNOSIS")
public class DiagnosisEntity implements Serializable {
    @Id
    @Column(name = "ID")
    private Integer id;
    @Column(name = "NAME")
    private String name;

    public DiagnosisEntity() {
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
