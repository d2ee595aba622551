/*
 * Batch driver: lists the files ending in "json" in a folder taken from the first argument or a
 * built-in default, reads each one whole into a string and renders it twice with
 * ESNPrinter.printECG, as "SVG" written in UTF-8 and as "PNG" Base64-decoded to raw bytes. The
 * other branch fetches one remote recording through ESNPrinter.getEdfImage and saves its decoded
 * PNG instead.
 */
package com.lanvetro.esnprinter.ECGPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {
    /**
     * @param Args the command line arguments
     */
    public static void main(String[] Args) {

        try {
            boolean readfromFolder = true;


            if (readfromFolder) {
                String dirName;
                // A folder given on the command line needs a trailing separator, because the
                // output file names are appended to it directly.
                if (Args.length == 0)
                dirName = "D:/Projects/ForPrinter/edf_error/";
                else
                    dirName = Args[0];

                File f = new File(dirName);

                // listFiles gives null when dirName is not a readable directory, which is then
                // reported as an IOException.
                File[] matchingFiles = f
                        .listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                // Matches any name ending in "json", with or without a dot, so
                                // "a.json" and "ajson" both pass.
                                return name.endsWith("json");
                            }
                        });
                if (matchingFiles == null)
                    throw new IOException("Not a readable directory: " + dirName);
                for (File file_name: matchingFiles) {
                    File IN = file_name;
                    // A file can vanish between listing and reading; it is skipped instead of
                    // failing the run.
                    if (!IN.exists())
                        continue;

                    System.out.println("processing input file  ..." + IN.getName());
                    long FileSize = IN.length();
                    String jsonSRC;
                    try (FileInputStream FIS = new FileInputStream(IN)){
                        // One array sized from the file length holds the whole file, which is then
                        // decoded with the platform default charset.
                        byte[] BA = new byte[(int) FileSize];
                        FIS.read(BA);
                        jsonSRC = new String(BA);
                    }


                    // Each format has its own try block, so a failed SVG is logged and the PNG and
                    // the later files still get processed.
                    try {
                        String resSVG = ESNPrinter.printECG(jsonSRC, "SVG");
                        byte[] BAsvg = resSVG.getBytes("UTF-8");

                        // Every input writes the same Data.svg and Data.png, so after the loop
                        // they hold the last file's output.
                        FileOutputStream fos = new FileOutputStream(dirName + "Data.svg");
                        fos.write(BAsvg);
                        fos.close();
                        }catch (Exception ex) {
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    try {
                        String resSVG = ESNPrinter.printECG(jsonSRC, "PNG");
                        byte[] BAsvg = resSVG.getBytes("UTF-8");
                        BAsvg = Base64.getDecoder().decode(resSVG);

                        FileOutputStream fos = new FileOutputStream(dirName + "Data.png");
                        fos.write(BAsvg);
                        fos.close();
                    }catch (Exception ex) {
                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                try {
                    // Ten RR values of 1000 each go to getEdfImage together with the remote path,
                    // account and format.
                    int[] rrs = new int[10];

                    for (int j=0; j < rrs.length; j++)
                        rrs[j] = 1000;

                    String servAddres = "ecg-cloud.test.example/remote.php/dav/files/webdav_user";
                    String userN = "webdav_user";
                    String userPass = "<password>";
                    String urlLink =  "ECG/19658417/ECG-0-2021-07-01-1625121026697.json";

                    String resSVG = ESNPrinter.getEdfImage(urlLink, servAddres, userN, userPass, "PNG", 30000, 3, rrs, 0);
                    byte[] BAsvg = resSVG.getBytes("UTF-8");
                    BAsvg = Base64.getDecoder().decode(resSVG);
                    String fn = urlLink.substring(4, urlLink.length() - 5);
                    fn = "D:/Projects/ForPrinter/resultPng/" + 1;
                    fn += "_F.png";
                    FileOutputStream fos = new FileOutputStream(fn);
                    fos.write(BAsvg);
                    fos.close();
                    }catch (Exception ex) {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
        }catch (IOException E) {
            // Only folder-listing and input-reading failures reach here, and they end the whole
            // batch.
            E.printStackTrace();
            }
        }
}
