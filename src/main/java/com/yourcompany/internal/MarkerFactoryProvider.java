package com.yourcompany.internal;

import org.slf4j.impl.StaticMarkerBinder;

public class MarkerFactoryProvider {

    static IMarkerFactory markerFactory;

    static {
        try {
            markerFactory = createMarkerFactory();
        }
        catch (NoClassDefFoundError ncde) {
            // If the binder class is absent at runtime, a no-op factory is used instead.
            markerFactory = new NoOpMarkerFactory();
        }
        catch (Exception e) {
            // Any other exception is only logged, and markerFactory then stays null.
            InternalLogger.error("Unexpected failure while binding MarkerFactory",
                    e);
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private MarkerFactoryProvider() {
    }

    private static IMarkerFactory createMarkerFactory() throws NoClassDefFoundError {
        try {
            return StaticMarkerBinder.getSingleton().getMarkerFactory();
        }
        catch (NoSuchMethodError nsme) {
            // fall back to the static SINGLETON field when getSingleton() is missing
            return StaticMarkerBinder.SINGLETON.getMarkerFactory();
        }
    }

    /**
     * Looks up a marker by name through the bound marker factory.
     *
     * @param name
     *            The name of the marker.
     * @return marker
     */
    public static HierarchyNode getMarker(String name) {
        return markerFactory.b(name);
    }

    /**
     * Delegates to the bound factory just as getMarker does.
     */
    public static HierarchyNode getDetachedMarker(String name) {
        return markerFactory.d(name);
    }

    public static IMarkerFactory getMarkerFactory() {
        return markerFactory;
    }
}
