package stubs.ftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * The SPARM FTP server SparmFtp reads, played by a real one (Apache FtpServer, ftpserver-core): 127.0.0.1,
 * one user (the device id and password of Profile/) whose home folder holds the referral XML files.
 * Start: {@code SparmFtpServer <homeDir> <user> <password> [port]} (21 by default, as SparmFtp uses).
 */
public final class SparmFtpServer {
    private SparmFtpServer() {
    }

    public static FtpServer start(String homeDir, String user, String password, int port) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        serverFactory.addListener("default", listener.createListener());
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        ftpUser.setHomeDirectory(homeDir);
        serverFactory.getUserManager().save(ftpUser);
        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    public static void main(String[] args) throws FtpException {
        start(args[0], args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 21);
    }
}
