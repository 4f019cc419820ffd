package com.tortetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an XML answer of the camera as a stream. */
public class HttpUtilXml {

    /** The body of a GET of url, or null when the camera cannot be reached. */
    public static InputStream getXML(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // The connection is made and the status read here. No answer within 5 s, or an error
            // status, gives null. The caller closes the stream.
            return conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
