package com.welvono.consultant.logic;

import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.StudyServerIdObject;
import com.welvono.common.utils.M25Edf;
import com.welvono.consultant.exceptions.ClentWorkerException;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.tools.Ini;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Study payloads exchanged with the server. A standard ECG is a zip holding the study's EDF file; Holter and BP
 * studies are a zip of the study folder ({@code <folder>/<file>}), unpacked into {@code <holterDir>/hol/<folder>} and
 * {@code <bpLabDir>/<folder>} and packed back from there for command 32.
 */
public class ZipWorker {

    private static final Charset WINDOWS_1251 = Charset.forName("windows-1251");

    /**
     * Sets the measurement's study (the first EDF of the zip), birth date and gender.
     */
    public static void unpackMeasurement(byte[] data, Measurement measurement, String serverId) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry = zin.getNextEntry(); entry != null && measurement.getStudy() == null;
                 entry = zin.getNextEntry()) {
                if (!entry.getName().toLowerCase().endsWith(".edf"))
                    continue;
                PatientObject patient = new M25Edf().importEDF(zin.readAllBytes(), entry.getName());
                if (patient == null)
                    throw new IOException("! Can't read " + entry.getName() + " !");
                patient.getStudy().get(0).getServerIds().add(new StudyServerIdObject(measurement.getId(), serverId));
                measurement.setStudy(patient.getStudy().get(0));
                measurement.setBirthDate(patient.getBirthDate());
                measurement.setGender(patient.getGender());
            }
        }
        if (measurement.getStudy() == null)
            throw new IOException("! No EDF file in the measurement !");
    }

    /**
     * Unpacks into {@code <holterDir>/hol/<folder>} and marks the folder with the measurement's id (Pacient.dta) and
     * type (data.xml), as ClientWorker looks for an already fetched study.
     */
    public static void unpackHolterMeasurement(byte[] data, Measurement measurement, String holterDir) throws IOException {
        File dir = unzip(data, new File(holterDir, "hol"), measurement);
        File pacient = new File(dir, "Pacient.dta");
        if (!pacient.exists())
            Files.write(pacient.toPath(), new byte[0]);
        Ini ini = new Ini(pacient, WINDOWS_1251);
        ini.put("DB", "MeasurementID", String.valueOf(measurement.getId()));
        ini.store();
        File dataXml = new File(dir, "data.xml");
        if (!dataXml.exists())
            Files.write(dataXml.toPath(), ("<?xml version=\"1.0\" encoding=\"windows-1251\"?><ROOT><Type>"
                    + measurement.getMeasurementType() + "</Type></ROOT>").getBytes(WINDOWS_1251));
    }

    /**
     * Unpacks into {@code <path>/<folder>}, the folder holding {@code d<id>.bpw} (a single .bpw of another name is
     * renamed so).
     */
    public static void unpackBpLabMeasurement(byte[] data, Measurement measurement, String path) throws IOException {
        File dir = unzip(data, new File(path), measurement);
        File[] bpw = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".bpw"));
        File named = new File(dir, "d" + measurement.getId() + ".bpw");
        if (bpw != null && bpw.length == 1 && !named.exists())
            Files.move(bpw[0].toPath(), named.toPath());
    }

    /**
     * Mode 0 (report only): device.info, report.rtf and the signature files; 1: the whole study folder.
     */
    public static File packHolterMeasurement(Measurement measurement, int mode) throws ClentWorkerException {
        return zip(measurement.getStudyDir(), name -> mode == ClientWorker.SEND_HOLTER_FULL_STUDY
                || name.matches("device\\.info|report\\.rtf|(sign|cert)(ad)?\\.dta"));
    }

    /**
     * The study folder; without signing, the signature files of an earlier signing are left out.
     */
    public static File packBpLabMeasurement(Measurement measurement, String expertName, boolean signature)
            throws ClentWorkerException {
        return zip(measurement.getStudyDir(),
                name -> signature || !name.matches("(sign|cert)" + measurement.getId() + "\\.dta"));
    }

    /**
     * Entries {@code <folder>/<file>} go to {@code root/<folder>}, entries without a folder to {@code root/<id>};
     * sets and returns the study folder.
     */
    private static File unzip(byte[] data, File root, Measurement measurement) throws IOException {
        Path rootPath = root.toPath().toAbsolutePath().normalize();
        File dir = null;
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
                String name = entry.getName().contains("/") ? entry.getName() : measurement.getId() + "/" + entry.getName();
                Path target = rootPath.resolve(name).normalize();
                if (dir == null)
                    dir = rootPath.resolve(rootPath.relativize(target).getName(0)).toFile();
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (dir == null)
            throw new IOException("! Empty measurement !");
        Files.createDirectories(dir.toPath());
        measurement.setStudyDir(dir);
        return dir;
    }

    private static File zip(File dir, Predicate<String> take) throws ClentWorkerException {
        try {
            File zip = File.createTempFile("study", ".zip");
            zip.deleteOnExit();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
                 Stream<Path> files = Files.walk(dir.toPath())) {
                for (Iterator<Path> i = files.filter(Files::isRegularFile).iterator(); i.hasNext(); ) {
                    Path file = i.next();
                    if (!take.test(file.getFileName().toString()))
                        continue;
                    out.putNextEntry(new ZipEntry(dir.getName() + "/"
                            + dir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                    Files.copy(file, out);
                }
            }
            return zip;
        } catch (IOException e) {
            throw new ClentWorkerException("Невозможно упаковать " + dir + ": " + e.getMessage());
        }
    }
}
