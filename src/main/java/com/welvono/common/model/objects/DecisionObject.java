/*
 * Holds one decision record: its text blocks, network flag, version, date, signature bytes and
 * numeric measurements. The public constructor is the only place that enforces the five required
 * values, throwing MioObjectException for the first one it finds null. Every other field starts
 * null and is filled afterwards through plain setters. No setter checks its argument, so the
 * required fields stay non-null only as long as callers pass non-null values.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.NonNull;

public class DecisionObject {

    private String author;                //Автор
    private Integer idServerArchive;          //ID сервера архива
    private String expert;
    private String expertId;
    /**
     * Shared fixed-size list of nine labels built by Arrays.asList. set() works on it, but add or
     * remove throws UnsupportedOperationException, and because it is public and static any change
     * is seen by every user of the class.
     */
    public static final List<String> elAxisDirections = Arrays.asList("не опр.", "резко вправо", "откл.вправо",
            "вертикальная", "нормальная", "горизонтальн", "откл.влево", "резко влево", "SI-SII-SIII");
    // Источник или где было создано решение: [ new, archive, remote, ... ]
    private String source;
    // Текст решения
    @NonNull
    private List<DecisionTextObject> decision;
    // Признак сетевого или нет текста решения
    @NonNull
    private Integer isNetwork;
    // Версия решения
    @NonNull
    private Integer version;
    /*
    * Номер в архиве МИО
    * */
    private Long id;

    private Integer tactics;

    private Integer cito;

    private Integer deliveryRec;

    private Integer dynamicRec;

    @NonNull
    private Date decisionDate;
    // Электронная подпись
    private byte[] eds;
    // Сертификат ЭП
    private byte[] edsCert;
    // P
    private Double p;
    // Pq
    private Double pq;
    // QRS
    private Double qrs;
    // QT
    private Double qt;
    // QTs
    private Double qts;
    // QTsf
    private Double qtsf;
    // QTd
    private Double qtd;

    private Double sokolovIndex;
    // SP
    private Double sp;

    private Integer elAxisValue;
    private Integer elAxisDirection;

    private Integer minHr;
    private Integer maxHr;
    private Integer hr;

    /**
     * Checks the arguments in the order decision, decisionDate, isNetwork, version, cito and stops
     * at the first null. A call with both decisionDate and cito null therefore reports only
     * decisionDate. The list is stored as given, so later changes the caller makes through its own
     * reference show up here.
     */
    public DecisionObject(List<DecisionTextObject> decision, Date decisionDate, Integer isNetwork, Integer cito, Integer version) throws MioObjectException {

        if (decision != null) {
            this.decision = decision;
        } else {
            throw new MioObjectException("! Attribute decision(blob) is null !");
        }

        if (decisionDate != null) {
            this.decisionDate = decisionDate;
        } else {
            throw new MioObjectException("! Attribute decisionDate(Date) is null !");
        }

        if (isNetwork != null) {
            this.isNetwork = isNetwork;
        } else {
            throw new MioObjectException("! Attribute isNetwork(Integer) is null !");
        }

        if (version != null) {
            this.version = version;
        } else {
            throw new MioObjectException("! Attribute version(Integer) is null !");
        }

        if (cito != null) {
            this.cito = cito;
        } else {
            throw new MioObjectException("! Attribute cito(Integer) is null !");
        }
    }

    /**
     * Leaves every field null, including the five the public constructor requires. It is private
     * and called nowhere in the class, so it can only be reached by reflection.
     */
    @SuppressWarnings("unused")
    private DecisionObject() {
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getIdServerArchive() {
        return idServerArchive;
    }

    public void setIdServerArchive(Integer idServerArchive) {
        this.idServerArchive = idServerArchive;
    }

    public String getExpert() {
        return expert;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the stored list itself, so adding or removing texts on the result changes this
     * decision directly.
     */
    public List<DecisionTextObject> getDecision() {
        return decision;
    }

    /**
     * Stores the argument without a check; passing null removes the guarantee the constructor
     * gave.
     */
    public void setDecision(List<DecisionTextObject> decision) {
        this.decision = decision;
    }

    public Integer getIsNetwork() {
        return isNetwork;
    }

    public void setIsNetwork(Integer isNetwork) {
        this.isNetwork = isNetwork;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTactics() {
        return tactics;
    }

    public void setTactics(Integer tactics) {
        this.tactics = tactics;
    }

    public Integer getCito() {
        return cito;
    }

    public void setCito(Integer cito) {
        this.cito = cito;
    }

    public Integer getDeliveryRec() {
        return deliveryRec;
    }

    public void setDeliveryRec(Integer deliveryRec) {
        this.deliveryRec = deliveryRec;
    }

    public Integer getDynamicRec() {
        return dynamicRec;
    }

    public void setDynamicRec(Integer dynamicRec) {
        this.dynamicRec = dynamicRec;
    }

    public Date getDecisionDate() {
        return decisionDate;
    }

    public void setDecisionDate(Date decisionDate) {
        this.decisionDate = decisionDate;
    }

    /**
     * Returns the stored array, not a copy. The same holds for setEds and for the certificate pair
     * below, so byte changes the caller makes after either call alter this object.
     */
    public byte[] getEds() {
        return eds;
    }

    public void setEds(byte[] eds) {
        this.eds = eds;
    }

    public byte[] getEdsCert() {
        return edsCert;
    }

    public void setEdsCert(byte[] edsCert) {
        this.edsCert = edsCert;
    }

    public Double getP() {
        return p;
    }

    public void setP(Double p) {
        this.p = p;
    }

    public Double getPq() {
        return pq;
    }

    public void setPq(Double pq) {
        this.pq = pq;
    }

    public Double getQrs() {
        return qrs;
    }

    public void setQrs(Double qrs) {
        this.qrs = qrs;
    }

    public Double getQt() {
        return qt;
    }

    public void setQt(Double qt) {
        this.qt = qt;
    }

    public Double getQts() {
        return qts;
    }

    public void setQts(Double qts) {
        this.qts = qts;
    }

    public Double getQtsf() {
        return qtsf;
    }

    public void setQtsf(Double qtsf) {
        this.qtsf = qtsf;
    }

    public Double getQtd() {
        return qtd;
    }

    public void setQtd(Double qtd) {
        this.qtd = qtd;
    }

    public Double getSokolovIndex() {
        return sokolovIndex;
    }

    public void setSokolovIndex(Double sokolovIndex) {
        this.sokolovIndex = sokolovIndex;
    }

    public Double getSp() {
        return sp;
    }

    public void setSp(Double sp) {
        this.sp = sp;
    }

    public Integer getElAxisValue() {
        return elAxisValue;
    }

    public void setElAxisValue(Integer elAxisValue) {
        this.elAxisValue = elAxisValue;
    }

    public Integer getElAxisDirection() {
        return elAxisDirection;
    }

    public void setElAxisDirection(Integer elAxisDirection) {
        this.elAxisDirection = elAxisDirection;
    }

    public Integer getMinHr() {
        return minHr;
    }

    public void setMinHr(Integer minHr) {
        this.minHr = minHr;
    }

    public Integer getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(Integer maxHr) {
        this.maxHr = maxHr;
    }

    public Integer getHr() {
        return hr;
    }

    public void setHr(Integer hr) {
        this.hr = hr;
    }
}
