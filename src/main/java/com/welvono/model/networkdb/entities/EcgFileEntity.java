/*
 * Maps a TMPFILES row holding one named binary file, its recorded size and the ECG it belongs to.
 * A file is tied to an ECG through setID_ECG, whose reference becomes the ID_ECG column; EcgEntity
 * builds its file list from that column and cascades its own saves and removals to these rows.
 */
package com.welvono.model.networkdb.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TMPFILES")
public class EcgFileEntity implements Serializable {
	
	@Id
    @Column(name = "ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /**
     * Set separately from fileData; nothing here computes one from the other, so callers keep them
     * in step.
     */
    @Column(name = "FILESIZE")
    private Integer fileSize;
    /**
     * Owning side of the link: this reference alone decides the ID_ECG value written on flush.
     */
    @ManyToOne
    @JoinColumn(name = "ID_ECG")
    private EcgEntity ID_ECG;
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "FILEDATA")
    private byte[] fileData;

    public EcgFileEntity() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setID_ECG(EcgEntity ID_ECG) {
        this.ID_ECG = ID_ECG;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public Integer getId() {
        return id;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public EcgEntity getID_ECG() {
        return ID_ECG;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
