package com.yourcompany.internal;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Shared trust managers for the TV websockets (command socket and key sender). A TV on the local
 * network serves its secure socket with its own self-signed certificate, which no CA vouches
 * for, so these accept the certificate the TV presents.
 */
public final class TaskRunners {

    public static final TaskRunners INSTANCE = new TaskRunners();

    private final TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    private TaskRunners() {
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }
}
