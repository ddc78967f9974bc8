/*
 * Checks whether a URL answers an HTTP HEAD request with status 200. One shared instance is used,
 * created by a nested holder class on the first getInstance call.
 */
package com.brarara.wcs.persistence.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("Duplicates")
public class NetworkService {

    public static synchronized NetworkService getInstance() {
        return NetworkServiceHolder.instance;
    }

    /**
     * Returns true only for a 200 reply. A redirect or any other status, a malformed URL or an I/O
     * failure gives false, and exceptions are printed rather than thrown.
     */
    public boolean ping(String url) {
        boolean success = false;
        HttpURLConnection con = null;
        try {
            URL src = new URL(url);
            con = (HttpURLConnection) src.openConnection();
            con.setRequestMethod("HEAD");
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                success = true;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return success;
    }

    private static final class NetworkServiceHolder {
        public static final NetworkService instance = new NetworkService();
    }
}
