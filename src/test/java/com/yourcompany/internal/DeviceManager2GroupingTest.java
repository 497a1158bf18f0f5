/*
 * Checks how the device cache groups SSDP services by IP address. Services reported at one address
 * join a single device typed by them, while a service of a conflicting type is dropped. Each test
 * initializes Environment with the Robolectric application, then installs and initializes a fresh
 * DeviceManager2 as the shared instance.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.environment.Environment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManager2GroupingTest {
    private DeviceManager2 cache;

    @Before
    public void setUp() {
        Environment.init(RuntimeEnvironment.getApplication());
        cache = new DeviceManager2();
        DeviceManager2.setInstance(cache);
        cache.initialize();
    }

    private static SsdpInstance2 service(String st, String ip, String usn, String manufacturer) {
        SsdpInstance2 s = new SsdpInstance2(st, ip, "x", usn, "http://" + ip + ":8060/");
        s.manufacturer = manufacturer;
        // The friendly name joins the manufacturer and the address, so devices at different
        // addresses get different names.
        s.friendlyName = manufacturer + " at " + ip;
        return s;
    }

    @Test
    public void servicesAtOneAddressFormOneDeviceOfTheirType() {
        cache.updateService(service(SsdpSocket.ROKU_ECP_TYPE, "127.0.0.2", "uuid:roku:ecp:1", "Roku"), false);
        cache.updateService(service(SsdpSocket.DIAL_SERVICE_TYPE, "127.0.0.2", "uuid:roku-dial", "Roku"), false);
        cache.updateService(service(SsdpSocket.LGE_WEBOS_SERVICE_TYPE, "127.0.0.4", "uuid:lg", "LG Electronics"), false);

        assertEquals(2, cache.getDeviceCount());
        Device roku = cache.devicesByMapId.get("127.0.0.2");
        assertEquals(ScreenType2.ROKU, roku.deviceType);
        assertEquals(2, roku.servicesByType.size());
        // The DIAL service's entry points to the same Device object that the address key maps to,
        // compared by identity.
        assertSame(roku, cache.servicesById.get("uuid:roku-dial").serviceInfo);
        assertEquals(ScreenType2.LG_WEBOS, cache.devicesByMapId.get("127.0.0.4").deviceType);
    }

    @Test
    public void aServiceOfAnotherTypeDoesNotJoinATypedDevice() {
        cache.updateService(service(SsdpSocket.ROKU_ECP_TYPE, "127.0.0.2", "uuid:roku:ecp:1", "Roku"), false);
        cache.updateService(service(SsdpSocket.LGE_WEBOS_SERVICE_TYPE, "127.0.0.2", "uuid:lg", "LG Electronics"), false);

        assertEquals(1, cache.devicesByMapId.get("127.0.0.2").servicesByType.size());
        // The second service, of another type at an address already typed by ECP, is neither added
        // to that device nor kept in servicesById.
        assertNull(cache.servicesById.get("uuid:lg"));
    }
}
