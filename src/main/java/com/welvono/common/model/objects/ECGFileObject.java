/*
 * Describes one ECG file by its name and size, plus either a link with a type or raw bytes held in
 * memory. Each constructor throws MioObjectException for a null in the fields it needs, and Lombok
 * generates the remaining getters and setters.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Setter
@Getter
public class ECGFileObject {

    /*
    * ID сервера архива
    * значение хранимое в БД
    * */
    private Integer idServerArchive;

    /*
    * Номер в архиве МИО
    * */
    private Long id;
    /*
    * Размер файла
    * */
    @NonNull
    private Long fileSize;
    /*
    * Название файла
    * */
    @NonNull
    private String fileName;
    /*
    * Ссылка на файл
    * */
    private String fileLink;

    /**
     * The Lombok getter returns this array itself, not a copy.
     */
    private byte[] fileData;
    /*
    * Тип файла
    * */
    private Integer fileType;

    /**
     * For files reached by link: all four arguments are required, and fileData stays null.
     */
    public ECGFileObject(String fileName, Long fileSize, String fileLink, Integer fileType) throws MioObjectException {
        if (fileName != null) {
            this.fileName = fileName;
        } else {
            throw new MioObjectException("! Attribute fileName is null !");
        }

        if (fileSize != null) {
            this.fileSize = fileSize;
        } else {
            throw new MioObjectException("! Attribute fileSize is null !");
        }

        if (fileLink != null) {
            this.fileLink = fileLink;
        } else {
            throw new MioObjectException("! Attribute fileLInk is null !");
        }

        if (fileType != null) {
            this.fileType = fileType;
        } else {
            throw new MioObjectException("! Attribute fileType is null !");
        }
    }

    /**
     * For files held in memory: fileData may be null and is stored without copying, while fileLink
     * and fileType stay null.
     */
    public ECGFileObject(String fileName, Long fileSize, byte[] fileData) throws MioObjectException {

        if (fileName != null) {
            this.fileName = fileName;
        } else {
            throw new MioObjectException("! Attribute fileName is null !");
        }

        if (fileSize != null) {
            this.fileSize = fileSize;
        } else {
            throw new MioObjectException("! Attribute fileSize is null !");
        }

        this.fileData = fileData;
    }

    /**
     * Leaves fileName and fileSize null despite their annotations; since it is private and
     * uncalled here, only reflection reaches it.
     */
    @SuppressWarnings("unused")
    private ECGFileObject() {
    }

    // Setters of the non-null fields are written by hand so that they do no null check
    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
