/*
 * Writes three ICD entries through ICD10Manager into a database file placed in a temp folder, then
 * reads them back with filter maps. The keys of a filter map are property names and the values are
 * condition text such as "like 'I2%'". user.dir is pointed at the temp folder for the test and
 * restored in finally, after the Hibernate factory has been shut down.
 */
package com.welvono.model.icd10.icd10db.managers;

import static org.junit.jupiter.api.Assertions.*;

import com.welvono.model.icd10.icd10db.utils.ICD10HibernateUtil;
import com.welvono.model.icd10.managers.ICDManager;
import com.welvono.model.icd10.objects.ICDObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ICD10ManagerTest {
    @TempDir Path dir;

    /**
     * All three entries share chapter, block and code 9; only the disease code and name differ.
     */
    static ICDObject icd(String code, String name) {
        return new ICDObject(null, "IX", "I20-I25", name, "Болезни системы кровообращения", 9, code, null, null, null, 0);
    }

    @Test
    void codesWrittenToTheListAreFoundByFilter() throws Exception {
        // config/icd10hibernate.cfg.xml keeps the list in ${user.dir}/icd10.db
        String userDir = System.getProperty("user.dir");
        // Points user.dir at the temp folder so that the database file is created there.
        System.setProperty("user.dir", dir.toString());
        try {
            ICDManager icd10 = new ICD10Manager();
            icd10.write(icd("I20", "Стенокардия"));
            icd10.write(icd("I21", "Острый инфаркт миокарда"));
            icd10.write(icd("J45", "Астма"));

            // "like 'I2%'" matches I20 and I21 but not J45, and names come back in upper case.
            List<ICDObject> found = icd10.read(Map.of("diseaseCode", "like 'I2%'", "code", "= 9"));
            assertEquals(List.of("I20 СТЕНОКАРДИЯ", "I21 ОСТРЫЙ ИНФАРКТ МИОКАРДА"),
                    found.stream().map(o -> o.getDiseaseCode() + " " + o.getName()).sorted().toList());
            assertEquals(List.of(), icd10.read(Map.of("diseaseCode", "= 'K35'")));
            assertTrue(Files.size(dir.resolve("icd10.db")) > 0);
        } finally {
            // Shut down before user.dir is restored, so that a later test opens its own factory.
            ICD10HibernateUtil.shutdown();
            System.setProperty("user.dir", userDir);
        }
    }
}
