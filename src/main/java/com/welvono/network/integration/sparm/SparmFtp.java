/*
 * Downloads referrals over FTP. It connects on port 21 to the server address of a new Profile and
 * logs in with the profile's device id and password. Each regular file in the login directory then
 * becomes a SparmMedicalReferral holding that file's raw bytes. An IOException during the session
 * becomes a NetworkException, and the connection is closed whatever the outcome.
 */
package com.welvono.network.integration.sparm;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparmFtp implements Sparm {
    private static final Logger logger = LoggerFactory.getLogger(SparmFtp.class);

    private final int port = 21;
    private final String userName = "FTP_USER_PLACEHOLDER";
    private final String userPassword = "FTP_PASSWORD_PLACEHOLDER";

    @Override
    public List<SparmMedicalReferral> getReferrals() throws NetworkException {
        Profile profile = new Profile();
        FTPClient ftpClient = new FTPClient();
        List<SparmMedicalReferral> referrals = new ArrayList<>();
        try {
            ftpClient.connect(profile.getServerAddress(), port);
            // A server can accept the socket yet answer with a refusal code, so the reply code is
            // checked before login.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
                throw new NetworkException("Failed connect to FTP SPARM!");

            if (!ftpClient.login(profile.getDeviceItem().getId(), profile.getDeviceItem().getPassword()))
                throw new NetworkException("Failed login to FTP SPARM!");
            FTPFile[] ftpFiles = ftpClient.listFiles();

            // each file of the home folder is one referral (its XML)
            for (FTPFile f : ftpFiles) {
                logger.info(f.getName());
                ByteArrayOutputStream xml = new ByteArrayOutputStream();
                // Directories and other non-file entries are skipped, and a file whose transfer
                // reports failure is dropped without stopping the loop.
                if (f.isFile() && ftpClient.retrieveFile(f.getName(), xml)) {
                    SparmMedicalReferral referral = new SparmMedicalReferral();
                    referral.setXmlData(xml.toByteArray());
                    referrals.add(referral);
                }
            }
        } catch (IOException e) {
            throw new NetworkException("Failed files loading from FTP SPARM!");
        } finally {
            try {
                // Runs after success or failure; a disconnect error is only logged, so it cannot
                // replace the result or an exception already thrown.
                ftpClient.disconnect();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return referrals;
    }

}
