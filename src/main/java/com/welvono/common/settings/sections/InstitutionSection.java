package com.welvono.common.settings.sections;

/**
 * Institution settings. No option of this section is read or set anywhere, so it holds none;
 * it is saved as an empty section.
 */
public class InstitutionSection {

    public InstitutionSection() {}

    public InstitutionSection copy() {
        return new InstitutionSection();
    }
}
