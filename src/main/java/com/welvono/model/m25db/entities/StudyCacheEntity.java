package com.welvono.model.m25db.entities;

import java.io.Serializable;
import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Cached analysis results for a study, stored as raw byte arrays under their own generated id. No
 * relation to a study is mapped. baseDinId is a plain number, so nothing here checks that it names
 * an existing study or removes cache rows when a study goes away. Setters keep, and getters
 * return, the same array objects, not copies. Changing a returned array in place changes this
 * entity, and once the entity is managed that change is written on the next flush.
 */
@Entity
@Table(name = "StudyCache")
public class StudyCacheEntity implements Serializable {
    /**
     * идентификатор исследования в кэше
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    /**
     * один из параметров начала цикла
     */
    @Column(name = "cycle1")
    private Integer cycle1;

    /**
     * другой параметр начала цикла
     */
    @Column(name = "cycle2")
    private Integer cycle2;

    /**
     * идентификатор базового исследования
     */
    @Column(name = "baseDinId")
    private BigInteger baseDinId;

    /**
     * матрица соответствий кривых для исследования
     */
    @Column(name = "x6")
    private byte[] x6;

    /**
     * информация для построения гистограммы для списка исследований
     */
    @Column(name = "stat")
    private byte[] stat;

    /**
     * для построения статистики
     */
    @Column(name = "rr")
    private byte[] rr;

    /**
     * для построения статистики
     */
    @Column(name = "tpr")
    private byte[] tpr;

    /**
     * режим наложения
     */
    @Column(name = "rezDinOp")
    private byte[] rezDinOp;

    /**
     * вторая серия для анализа
     */
    @Column(name = "din2")
    private byte[] din2;

    /**
     * Спектр
     */
    @Column(name = "rezDin")
    private byte[] rezDin;

    /**
     * Установить идентификатор исследования в кэше
     *
     * @param id
     */
    public void setId(BigInteger id) {
        this.id = id;
    }

    /**
     * Установить один из параметров начала цикла
     *
     * @param cycle1
     */
    public void setCycle1(Integer cycle1) {
        // cycle1 and cycle2 are stored independently; nothing here orders them or requires both to
        // be set.
        this.cycle1 = cycle1;
    }

    /**
     * Установить другой параметр начала цикла
     *
     * @param cycle2
     */
    public void setCycle2(Integer cycle2) {
        this.cycle2 = cycle2;
    }

    /**
     * Установить идентификатор базового исследования
     *
     * @param baseDinId
     */
    public void setBaseDinId(BigInteger baseDinId) {
        // A plain id column, not a mapped relation, so loading this entity never loads the base
        // study.
        this.baseDinId = baseDinId;
    }

    /**
     * Установить матрица соответствий кривых для исследования
     *
     * @param x6
     */
    public void setX6(byte[] x6) {
        this.x6 = x6;
    }

    /**
     * Установить информация для построения гистограммы для списка исследований
     *
     * @param stat
     */
    public void setStat(byte[] stat) {
        this.stat = stat;
    }

    /**
     * Установить для построения статистики
     *
     * @param rr
     */
    public void setRr(byte[] rr) {
        this.rr = rr;
    }

    /**
     * Установить для построения статистики
     *
     * @param tpr
     */
    public void setTpr(byte[] tpr) {
        this.tpr = tpr;
    }

    /**
     * Установить режим наложения
     *
     * @param rezDinOp
     */
    public void setRezDinOp(byte[] rezDinOp) {
        this.rezDinOp = rezDinOp;
    }

    /**
     * Установить вторая серия для анализа
     *
     * @param din2
     */
    public void setDin2(byte[] din2) {
        this.din2 = din2;
    }

    /**
     * Установить Спектр
     *
     * @param rezDin
     */
    public void setRezDin(byte[] rezDin) {
        this.rezDin = rezDin;
    }

    /**
     * Вернуть идентификатор исследования в кэше
     *
     * @return
     */
    public BigInteger getId() {
        return id;
    }

    /**
     * Вернуть один из параметров начала цикла
     *
     * @return
     */
    public Integer getCycle1() {
        return cycle1;
    }

    /**
     * Вернуть другой параметр начала цикла
     *
     * @return
     */
    public Integer getCycle2() {
        return cycle2;
    }

    /**
     * Вернуть идентификатор базового исследования
     *
     * @return
     */
    public BigInteger getBaseDinId() {
        return baseDinId;
    }

    /**
     * Вернуть матрица соответствий кривых для исследования
     *
     * @return
     */
    public byte[] getX6() {
        return x6;
    }

    /**
     * Вернуть информация для построения гистограммы для списка исследований
     *
     * @return
     */
    public byte[] getStat() {
        return stat;
    }

    /**
     * Вернуть для построения статистики
     *
     * @return
     */
    public byte[] getRr() {
        return rr;
    }

    /**
     * Вернуть для построения статистики
     *
     * @return
     */
    public byte[] getTpr() {
        return tpr;
    }

    /**
     * Вернуть режим наложения
     *
     * @return
     */
    public byte[] getRezDinOp() {
        return rezDinOp;
    }

    /**
     * Вернуть вторая серия для анализа
     *
     * @return
     */
    public byte[] getDin2() {
        return din2;
    }

    /**
     * Вернуть Спектр
     *
     * @return
     */
    public byte[] getRezDin() {
        return rezDin;
    }
}
