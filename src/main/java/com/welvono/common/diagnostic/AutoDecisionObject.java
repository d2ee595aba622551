/*
 * Mutable result holder returned by the AutoDecision methods, carrying RR interval arrays,
 * abnormality codes, decision texts, HTML fragments, parameter and table rows, and recommendation
 * values. The String getters for comment, the HTML fragments, regRecText, screeningText and
 * rohCode return an empty string instead of null. diagnosticCache and the arrays come back exactly
 * as stored and may be null. The five lists start as empty ArrayLists, but their setters replace
 * the reference, so passing null makes the matching getter return null.
 */
package com.welvono.common.diagnostic;

import com.welvono.common.model.objects.DecisionTextObject;

import java.util.ArrayList;
import java.util.List;

public class AutoDecisionObject {

    /**
     * No setter copies its argument: an array passed in is stored as the same reference, so later
     * changes made by the caller show up here.
     */
    private int[] rrIntervals;
    private int[] rrIntervals2;
    private int[] previousRRIntervals;
    private int[] abnormalities;
    private String diagnosticCache;
    private String comment;
    /**
     * Starts as an empty list, so a fresh object reports no decision text instead of null.
     */
    private List<DecisionTextObject> decisionText = new ArrayList<>();
    private String decisionHTML;
    private String dynamicPreviousHTML;
    private String dynamicBaseHTML;
    private String dynamicSeriesHTML;
    private List<DecisionTextObject> dynamicDecisionText = new ArrayList<>();
    private List<DecisionTextObject> seriesDecisionText = new ArrayList<>();
    private List<DecisionParam> decisionParam = new ArrayList<>();
    private List<TableRow> decisionTable = new ArrayList<>();
    /**
     * Numeric fields stay 0 until set; nothing here tells an unset 0 apart from a set one.
     */
    private int version;
    private int deliveryRec;
    private int dynamicRec;
    private int[] regRec;
    private int screening;
    private String regRecText;
    private String screeningText;
    private String rohCode;

    /**
     * Leaves every field at its default: lists empty, ints 0, Strings and arrays null.
     */
    public AutoDecisionObject() {
    }

    /**
     * Null-safe: returns "" when no comment was set, and the next seven String getters follow the
     * same pattern.
     */
    public String getComment() {
        return comment == null ? "" : comment;
    }

    public String getDecisionHTML() {
        return decisionHTML == null ? "" : decisionHTML;
    }

    public String getDynamicPreviousHTML() {
        return dynamicPreviousHTML == null ? "" : dynamicPreviousHTML;
    }

    public String getDynamicBaseHTML() {
        return dynamicBaseHTML == null ? "" : dynamicBaseHTML;
    }

    public String getDynamicSeriesHTML() {
        return dynamicSeriesHTML == null ? "" : dynamicSeriesHTML;
    }

    public String getRegRecText() {
        return regRecText == null ? "" : regRecText;
    }

    public String getScreeningText() {
        return screeningText == null ? "" : screeningText;
    }

    public String getRohCode() {
        return rohCode == null ? "" : rohCode;
    }

    /**
     * From here on, getters return the stored values with no null substitution.
     */
    public int[] getRrIntervals() {
        return rrIntervals;
    }

    public int[] getRrIntervals2() {
        return rrIntervals2;
    }

    public int[] getPreviousRRIntervals() {
        return previousRRIntervals;
    }

    public int[] getAbnormalities() {
        return abnormalities;
    }

    /**
     * Unlike the other String getters, this one returns null while unset.
     */
    public String getDiagnosticCache() {
        return diagnosticCache;
    }

    /**
     * Returns the live list, so adding to it changes this object.
     */
    public List<DecisionTextObject> getDecisionText() {
        return decisionText;
    }

    public List<DecisionTextObject> getDynamicDecisionText() {
        return dynamicDecisionText;
    }

    public List<DecisionTextObject> getSeriesDecisionText() {
        return seriesDecisionText;
    }

    public List<DecisionParam> getDecisionParam() {
        return decisionParam;
    }

    public List<TableRow> getDecisionTable() {
        return decisionTable;
    }

    public int getVersion() {
        return version;
    }

    public int getDeliveryRec() {
        return deliveryRec;
    }

    public int getDynamicRec() {
        return dynamicRec;
    }

    public int[] getRegRec() {
        return regRec;
    }

    public int getScreening() {
        return screening;
    }

    public void setRrIntervals(int[] rrIntervals) {
        this.rrIntervals = rrIntervals;
    }

    public void setRrIntervals2(int[] rrIntervals2) {
        this.rrIntervals2 = rrIntervals2;
    }

    public void setPreviousRRIntervals(int[] previousRRIntervals) {
        this.previousRRIntervals = previousRRIntervals;
    }

    public void setAbnormalities(int[] abnormalities) {
        this.abnormalities = abnormalities;
    }

    public void setDiagnosticCache(String diagnosticCache) {
        this.diagnosticCache = diagnosticCache;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Replaces the list reference; passing null makes getDecisionText return null instead of an
     * empty list.
     */
    public void setDecisionText(List<DecisionTextObject> decisionText) {
        this.decisionText = decisionText;
    }

    public void setDecisionHTML(String decisionHTML) {
        this.decisionHTML = decisionHTML;
    }

    public void setDynamicPreviousHTML(String dynamicPreviousHTML) {
        this.dynamicPreviousHTML = dynamicPreviousHTML;
    }

    public void setDynamicBaseHTML(String dynamicBaseHTML) {
        this.dynamicBaseHTML = dynamicBaseHTML;
    }

    public void setDynamicSeriesHTML(String dynamicSeriesHTML) {
        this.dynamicSeriesHTML = dynamicSeriesHTML;
    }

    public void setDynamicDecisionText(List<DecisionTextObject> dynamicDecisionText) {
        this.dynamicDecisionText = dynamicDecisionText;
    }

    public void setSeriesDecisionText(List<DecisionTextObject> seriesDecisionText) {
        this.seriesDecisionText = seriesDecisionText;
    }

    public void setDecisionParam(List<DecisionParam> decisionParam) {
        this.decisionParam = decisionParam;
    }

    public void setDecisionTable(List<TableRow> decisionTable) {
        this.decisionTable = decisionTable;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDeliveryRec(int deliveryRec) {
        this.deliveryRec = deliveryRec;
    }

    public void setDynamicRec(int dynamicRec) {
        this.dynamicRec = dynamicRec;
    }

    /**
     * Stores the caller's array itself, not a copy.
     */
    public void setRegRec(int[] regRec) {
        this.regRec = regRec;
    }

    public void setScreening(int screening) {
        this.screening = screening;
    }

    public void setRegRecText(String regRecText) {
        this.regRecText = regRecText;
    }

    public void setScreeningText(String screeningText) {
        this.screeningText = screeningText;
    }

    public void setRohCode(String rohCode) {
        this.rohCode = rohCode;
    }
}
