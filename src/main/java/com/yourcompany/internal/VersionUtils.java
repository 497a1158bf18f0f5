package com.yourcompany.internal;

/**
 * Compares dotted version strings such as "4.1.0" part by part as numbers; a missing part counts
 * as 0, so "4.1" equals "4.1.0".
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * True when version is the same as or later than minimum.
     *
     * @throws IllegalArgumentException when either string is null, empty or has a part that does
     *                                  not start with a digit
     */
    public static boolean isVersionAtLeast(String version, String minimum) {
        int[] v = parse(version);
        int[] m = parse(minimum);
        for (int n = 0; n < Math.max(v.length, m.length); n++) {
            int a = n < v.length ? v[n] : 0;
            int b = n < m.length ? m[n] : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    private static int[] parse(String version) {
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("No version to compare: \"" + version + "\"");
        }
        String[] parts = version.trim().split("\\.");
        int[] out = new int[parts.length];
        for (int n = 0; n < parts.length; n++) {
            // A part may carry a suffix after its number, e.g. "0-beta" counts as 0.
            int end = 0;
            while (end < parts[n].length() && Character.isDigit(parts[n].charAt(end))) {
                end++;
            }
            if (end == 0) {
                throw new IllegalArgumentException("Not a version: \"" + version + "\"");
            }
            out[n] = Integer.parseInt(parts[n].substring(0, Math.min(end, 9)));
        }
        return out;
    }
}
