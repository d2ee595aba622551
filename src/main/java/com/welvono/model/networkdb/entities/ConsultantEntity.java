/*
 * Maps one CONSULTANT table row: a database-generated id, a name, a text comment and the studies
 * whose CONSULTANT_ID points to it.
 */
package com.welvono.model.networkdb.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;

@Entity
@Table(name = "CONSULTANT")
public class ConsultantEntity implements Serializable {
    /**
     * Null until the entity is persisted, when the database-generated key is read back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Integer id;
    /**
     * Inverse side: StudyEntity's CONSULTANT_ID field owns the key, so adding a study here alone
     * links nothing; only persist cascades, and JSON output skips this list.
     */
    @OneToMany(mappedBy = "CONSULTANT_ID", cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<StudyEntity> study = new ArrayList<StudyEntity>();
    @Column(name = "NAME")
    private String name;
    @Column(name = "COMMENT")
    private String comment;

    public ConsultantEntity() {
    }

    public Integer getId() {
        return id;
    }

    /**
     * Returns the live list, so changes to it change the entity.
     */
    public List<StudyEntity> getStudy() {
        return study;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStudy(List<StudyEntity> study) {
        this.study = study;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
