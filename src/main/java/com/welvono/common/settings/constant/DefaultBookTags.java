/*
 * Supplies one shared default table of captions: each field key maps to a Russian label, and the
 * same key plus the suffix Pos maps to that field's position, stored as a decimal string from 0 to
 * 15, sixteen fields in all.
 */
package com.welvono.common.settings.constant;

import java.util.HashMap;
import java.util.Map;

public class DefaultBookTags {

    /**
     * Built by an instance initializer in an anonymous HashMap subclass; the map stays mutable, so
     * a put by any caller changes what every later reader sees.
     */
    public static final Map<String, String> tags = new HashMap<String, String>() {
        {
            put("institution", "None");
            put("institutionPos", "0");

            put("cardNum", "амбулаторная карта №");
            put("cardNumPos", "1");

            put("studyNum", "№ исследования");
            put("studyNumPos", "2");

            put("name", "ФИО");
            put("namePos", "3");

            put("birthYear", "год рожд.");
            put("birthYearPos", "4");

            put("age", "возраст");
            put("agePos", "5");

            put("gender", "пол");
            put("genderPos", "6");

            put("address", "адрес");
            put("addressPos", "7");

            put("workPlace", "место работы");
            put("workPlacePos", "8");

            put("insuranceNum", "№ полиса");
            put("insuranceNumPos", "9");

            put("constitution", "конституция");
            put("constitutionPos", "10");

            put("ad", "АД");
            put("adPos", "11");

            put("medAddress", "отделение");
            put("medAddressPos", "12");

            put("fromDoctor", "направил врач");
            put("fromDoctorPos", "13");

            put("diagnosis", "диагноз(ы)");
            put("diagnosisPos", "14");

            put("date", "дата исследования");
            put("datePos", "15");
        }
    };
}
