/*
 * Checks that HomeDiscoveryCommon subscribes when listeners arrive and unsubscribes only once the
 * last one leaves. The subclass records its subscribe and unsubscribe calls and reports a single
 * Roku device.
 */
package tv.belsario.homeos.discovery;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HomeDiscoveryCommonTest {

    static class Discovery extends HomeDiscoveryCommon {
        final List<String> calls = new ArrayList<>();

        @Override
        public List<HomeDevice> getDevices() {
            List<HomeDevice> devices = new ArrayList<>();
            devices.add(new HomeDevice("id1", "Living room", "m", "1", "Roku", HomeDeviceType.ofValue("ROKU")));
            return devices;
        }

        @Override
        protected void subscribe() {
            calls.add("subscribe");
        }

        @Override
        protected void unsubscribe() {
            calls.add("unsubscribe");
        }
    }

    @Test
    public void watchesOnlyWhileSomeoneListens() {
        Discovery discovery = new Discovery();
        final List<HomeDevice> heard = new ArrayList<>();
        HomeDiscovery.DiscoveryListener first = devices -> heard.addAll(devices);
        HomeDiscovery.DiscoveryListener second = devices -> { };

        discovery.addDiscoveryListener(first);
        discovery.addDiscoveryListener(second);
        discovery.notifyDiscoveryListeners();
        discovery.removeDiscoveryListener(first);
        // With two listeners added and one removed there is a single subscribe, and no unsubscribe
        // while a listener remains.
        assertEquals(List.of("subscribe"), discovery.calls);

        discovery.removeDiscoveryListener(second);
        assertEquals(List.of("subscribe", "unsubscribe"), discovery.calls);
        // notifyDiscoveryListeners handed the single device from getDevices to the first listener,
        // and ofValue("ROKU") mapped to the ROKU type.
        assertEquals(1, heard.size());
        assertEquals(HomeDeviceType.ROKU, heard.get(0).getDeviceType());
    }
}
