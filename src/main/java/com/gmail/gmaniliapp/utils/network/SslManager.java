/*
 * Builds, once, a TLS context that trusts only the certificates in the raw resource named
 * certificates. They are parsed as X.509, stored in an empty in-memory key store under their
 * subject CN, and passed to the default trust manager factory. OkHttpManager reads the context and
 * the factory through the package-private getters. The first getInstance call must come after App
 * has an instance, because the constructor reads the app's resources.
 */
package com.gmail.gmaniliapp.utils.network;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.utils.App;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslManager {

    private static SslManager instance;
    private static SSLContext sslContext;
    private static TrustManagerFactory trustManagerFactory;

    private SslManager() {
        try {
            sslContext = SSLContext.getInstance("TLS");

            InputStream in = App.getInstance().getResources().openRawResource(R.raw.certificates);
            Collection<?> certificates = CertificateFactory.getInstance("X.509").generateCertificates(in);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            in.close();
            // Loading with null creates an empty key store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null);

            // The lookbehind takes the text after "CN=" up to the next comma, so "CN=host.example,
            // O=Org" yields the alias "host.example".
            Pattern p = Pattern.compile("(?<=CN=)[^,]+");

            for (Object certificate : certificates) {
                if (certificate instanceof X509Certificate) {
                    Matcher m = p.matcher(((X509Certificate) certificate).getSubjectDN().getName());

                    if (m.find()) {
                        // A certificate with no CN gets no entry and so is not trusted; two
                        // certificates with the same CN share one alias, and the later one
                        // replaces the earlier.
                        keyStore.setCertificateEntry(m.group(0), (X509Certificate) certificate);
                    }
                }
            }

            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | KeyManagementException e) {
            e.printStackTrace();
        }
    }

    public static SslManager getInstance() {
        if (instance == null) {
            instance = new SslManager();
        }

        return instance;
    }

    SSLContext getSslContext() {
        return sslContext;
    }

    TrustManagerFactory getTrustManagerFactory() {
        return trustManagerFactory;
    }
}
