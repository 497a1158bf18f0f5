// Stand-in for Google Play services' cast.ApplicationMetadata (not served here): the receiver
// app running on the device.
package com.google.android.gms.cast;

import java.util.List;

public final class ApplicationMetadata {
    private final String applicationId;
    private final String name;
    private final List<String> namespaces;

    ApplicationMetadata(String applicationId, String name, List<String> namespaces) {
        this.applicationId = applicationId;
        this.name = name;
        this.namespaces = namespaces;
    }

    public String getApplicationId() { return applicationId; }
    public String getName() { return name; }
    public boolean isNamespaceSupported(String namespace) { return namespaces.contains(namespace); }
    @Override public String toString() { return "ApplicationMetadata{" + applicationId + ", " + name + ", " + namespaces + "}"; }
}
