/*
 * One named decision parameter whose value, units and text are all held as Strings; eleven public
 * String constants supply ready-made labels.
 */
package com.welvono.common.diagnostic;

public class DecisionParam {

    /**
     * The labels are plain Strings, some in Cyrillic script, so matching one with equals needs the
     * exact characters and case.
     */
    public static final String DECISION_PARAM_HEAR_RATE = "ЧСС";
    public static final String DECISION_PARAM_ELECTRIC_AXIS = "Эл. ось";
    public static final String DECISION_PARAM_SOKOLOV_INDEX = "Инд. Сок.";
    public static final String DECISION_PARAM_PQ = "PQ";
    public static final String DECISION_PARAM_P = "P";
    public static final String DECISION_PARAM_QRS = "QRS";
    public static final String DECISION_PARAM_QT = "QT";
    public static final String DECISION_PARAM_QTD = "QTd";
    public static final String DECISION_PARAM_QTC = "QTc";
    public static final String DECISION_PARAM_QTCF = "QTc(F)";
    public static final String DECISION_PARAM_SP = "Sp";

    /**
     * All four fields start as null, and no getter substitutes a default, unlike the String
     * getters of AutoDecisionObject.
     */
    private String name;
    private String value;
    private String units;
    private String text;

    public String getName() {
        return name;
    }

    /**
     * The value is kept as text, so any number formatting is done by whoever calls setValue.
     */
    public String getValue() {
        return value;
    }

    public String getUnits() {
        return units;
    }

    public String getText() {
        return text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setText(String text) {
        this.text = text;
    }
}
