package com.welvono.model.m25db.entities;

import java.io.Serializable;
import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One row of the ECGFiles table. Many files may belong to one ECGEntity through the idECG column.
 * The id comes from the database identity column, so it is null until the row is inserted.
 */
@Entity
@Table(name = "ECGFiles")
public class ECGFileEntity implements Serializable {
    /**
     * идентификатор файла
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    /**
     * удаленный идентификатор файла
     */
    private BigInteger idRemote;

    /**
     * размер файла
     */
    private BigInteger fileSize;

    /**
     * ecg
     */
    @ManyToOne
    @JoinColumn(name = "idECG")
    private ECGEntity idECG;

    /**
     * имя файла
     */
    @Column(name = "fileName")
    private String fileName;

    /**
     * ссылка на файл
     */
    @Column(name = "fileLink")
    private String fileLink;

    /**
     * тип файла
     */
    @Column(name = "fileType")
    private Integer fileType;

    /**
     * Установить идентификатор файла
     *
     * @param id
     */
    public void setId(BigInteger id) {
        this.id = id;
    }

    /**
     * Установить удаленный идентификатор файла
     *
     * @param idRemote
     */
    public void setIdRemote(BigInteger idRemote) {
        this.idRemote = idRemote;
    }

    /**
     * Установить размер файла
     *
     * @param fileSize
     */
    public void setFileSize(BigInteger fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Установить ecg
     *
     * @param idECG
     */
    public void setIdECG(ECGEntity idECG) {
        // The relation declares no cascade, so the ECGEntity passed here must already be stored or
        // be saved separately. Saving this file never saves the ECG. Passing null leaves the idECG
        // column empty.
        this.idECG = idECG;
    }

    /**
     * Установить имя файла
     *
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Установить ссылку на файл
     *
     * @param fileLink
     */
    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    /**
     * Установить тип файла
     *
     * @param fileType
     */
    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    /**
     * Вернуть идентификатор файла
     *
     * @return
     */
    public BigInteger getId() {
        return id;
    }

    /**
     * Вернуть удаленный идентификатор файла
     *
     * @return
     */
    public BigInteger getIdRemote() {
        return idRemote;
    }

    /**
     * Вернуть размер файла
     *
     * @return
     */
    public BigInteger getFileSize() {
        return fileSize;
    }

    /**
     * Вернуть ecg
     *
     * @return
     */
    public ECGEntity getIdECG() {
        return idECG;
    }

    /**
     * Вернуть имя файла
     *
     * @return
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Вернуть ссылку на файл
     *
     * @return
     */
    public String getFileLink() {
        return fileLink;
    }

    /**
     * Вернуть тип файла
     *
     * @return
     */
    public Integer getFileType() {
        return fileType;
    }
}
