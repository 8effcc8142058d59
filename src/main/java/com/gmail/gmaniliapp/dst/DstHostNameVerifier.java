package com.gmail.gmaniliapp.dst;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts the DST hosts, whose certificates come from R.raw.certificates; any other host goes
 * through the default verifier.
 */
public class DstHostNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname.endsWith(".dii.usb.ve")
                || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
