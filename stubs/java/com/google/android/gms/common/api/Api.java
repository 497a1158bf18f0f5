// Stand-in for Google Play services' common.api.Api (not served here): names a service a
// GoogleApiClient connects to and builds the connection that carries it.
package com.google.android.gms.common.api;

import android.content.Context;

public final class Api<O> {

    /** One service's connection, owned by a GoogleApiClient. */
    public interface Client {
        /** Connects in the background and reports to owner.onClientConnected / onClientFailed. */
        void connect(GoogleApiClient owner);
        void disconnect();
        boolean isConnected();
    }

    public interface ClientBuilder<O> {
        Client build(Context context, O options);
    }

    private final String name;
    final ClientBuilder<O> builder;

    public Api(String name, ClientBuilder<O> builder) {
        this.name = name;
        this.builder = builder;
    }

    @Override public String toString() { return name; }
}
