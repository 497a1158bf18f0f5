/*
 * Checks VersionUtils.isVersionAtLeast. Parts compare numerically, so 10.0.1 is above 4.1.0 and
 * 4.0.9 is below it. A missing part counts as zero, so 4.1 equals 4.1.0. A null version throws
 * IllegalArgumentException.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void comparesPartsAsNumbersWithMissingPartsAsZero() {
        assertTrue(VersionUtils.isVersionAtLeast("4.1", "4.1.0"));
        assertTrue(VersionUtils.isVersionAtLeast("10.0.1", "4.1.0"));
        assertFalse(VersionUtils.isVersionAtLeast("4.0.9", "4.1.0"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownVersionIsRefused() {
        VersionUtils.isVersionAtLeast(null, "4.1.0");
    }
}
