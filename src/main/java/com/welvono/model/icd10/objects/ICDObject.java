/*
 * Carries one ICD10 record between ICD10Manager and its callers, mirroring ICD10Entity field for
 * field. It has getters only, so its values are fixed once it is constructed.
 */
package com.welvono.model.icd10.objects;

import java.math.BigInteger;

public class ICDObject {

    /**
     * Null marks a record not yet stored; ICD10Manager.write then inserts it, and this object
     * still holds null afterwards because write does not copy the generated id back.
     */
    private BigInteger id;

    private String icdClass;

    private String subClass;

    /**
     * Kept exactly as given; ICD10Manager upper-cases it only in the stored row.
     */
    private String name;

    private String icdGroup;

    private Integer code;

    private String diseaseCode;

    private String diseaseSubCode;

    private Integer parent;

    private Integer sex;

    private Integer urgency;

    /**
     * Arguments are positional and several share a type (String, Integer), so a swapped pair still
     * compiles; callers must keep this exact order, as ICD10Manager.toCommonObject does.
     */
    public ICDObject(BigInteger id, String icdClass, String subClass, String name, String icdGroup, Integer code, String diseaseCode, String diseaseSubCode, Integer parent, Integer sex, Integer urgency) {
        this.id = id;
        this.icdClass = icdClass;
        this.subClass = subClass;
        this.name = name;
        this.icdGroup = icdGroup;
        this.code = code;
        this.diseaseCode = diseaseCode;
        this.diseaseSubCode = diseaseSubCode;
        this.parent = parent;
        this.sex = sex;
        this.urgency = urgency;
    }

    private ICDObject() {
    }

    public BigInteger getId() {
        return id;
    }

    public String getIcdClass() {
        return icdClass;
    }

    public String getSubClass() {
        return subClass;
    }

    public String getName() {
        return name;
    }

    public String getIcdGroup() {
        return icdGroup;
    }

    public Integer getCode() {
        return code;
    }

    public String getDiseaseCode() {
        return diseaseCode;
    }

    public String getDiseaseSubCode() {
        return diseaseSubCode;
    }

    public Integer getParent() {
        return parent;
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getUrgency() {
        return urgency;
    }
}
