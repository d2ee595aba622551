package com.lanvetro.esnprinter.ECGPrinter;

import java.io.IOException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.jackrabbit.webdav.client.methods.DavMethodBase;

public class TWEBDAVAdapter {
    public static class TDAVGetMethod extends DavMethodBase {
        public TDAVGetMethod(String uri) {
            super(uri);
        }

        @Override
        public String getName() {
            return "GET";
        }

        @Override
        public boolean isSuccess(int statusCode) {
            // Only status 200 counts as success; any other code, 206 or a redirect included, makes
            // File_Read throw.
            return statusCode == 200;
        }
    }

    public static byte[] File_Read(String URL, String UserName, String UserPassword) throws Exception {
        HttpClient Client = new HttpClient(new SimpleHttpConnectionManager(true));

        //Устанавливаем логин и пароль пользователя
        Credentials credentials = new UsernamePasswordCredentials(UserName, UserPassword);
        // The credentials are offered to any host, port and realm that challenges the request.
        Client.getState().setCredentials(AuthScope.ANY, credentials);

        //Выполняем запрос на чтение
        TDAVGetMethod ReadingMethod = new TDAVGetMethod(URL);
        try {

        Client.executeMethod(ReadingMethod);

        int ResultCode = ReadingMethod.getStatusCode();

        if (ReadingMethod.isSuccess(ResultCode)) {
            byte[] ContentBytes = ReadingMethod.getResponseBody();

            return ContentBytes;
        }

        throw new IOException("error of reading file: " + URL + ", error: " + Integer.toString(ResultCode));
        } finally {
            // Runs after both the return and the throw, so the connection is released in either
            // case.
            ReadingMethod.releaseConnection();
        }
    }

    public byte[] File_Read(String URL, String serverAddress, String userName, String userPassword) throws Exception{
        String PathToFile = "http://" + serverAddress + "/" + URL;
        return File_Read(PathToFile, userName, userPassword);
    }
}
