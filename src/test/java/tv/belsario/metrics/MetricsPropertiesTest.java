/*
 * Checks how MetricsProperties turns values into JSON: what put stores for enums, lists and null,
 * and how combine merges another set of properties into it.
 */
package tv.belsario.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.utils.JSONUtils;

@RunWith(RobolectricTestRunner.class)
public class MetricsPropertiesTest {

    @Test
    public void putStoresEnumsByNameListsAsArraysAndKeepsNullKeys() throws Exception {
        MetricsProperties props = new MetricsProperties()
                .put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, MetricsProperties.Key.tablet)
                .put(MetricsProperties.Key.WANS, Arrays.asList("a", "b"))
                .put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, null);

        // toString must give parseable JSON. The enum is stored by its name, the list as an array,
        // and the null value keeps its key as JSON null instead of dropping it.
        JSONObject json = new JSONObject(props.toString());
        assertEquals("tablet", json.getString("REMOTE_DEVICE_SCREEN_TYPE"));
        assertEquals("b", json.getJSONArray("WANS").getString(1));
        assertTrue(json.has("IS_FROM_SMARTNOTIFICATION"));
        assertTrue(json.isNull("IS_FROM_SMARTNOTIFICATION"));
    }

    @Test
    public void combineAddsPrefixedCustomKeysAndOverwritesSharedOnes() throws Exception {
        MetricsProperties props = new MetricsProperties()
                .put(MetricsProperties.Key.VIDEO_ID, "v1")
                .put(MetricsProperties.Key.VIDEO_TITLE, "old");
        JSONObject flat = new JSONObject();
        // flatten joins nested keys, and the prefix step adds CUSTOM_METADATA with an underscore,
        // so season inside show ends up as CUSTOM_METADATA_show_season with the value 2.
        JSONUtils.flatten(null, new JSONObject("{\"show\":{\"season\":2}}"), flat);

        props.combine(JSONUtils.prefixAttributeKeysWith("CUSTOM_METADATA", "_", flat));
        props.combine(new MetricsProperties().put(MetricsProperties.Key.VIDEO_TITLE, "new"));

        JSONObject json = props.getProperties();
        assertEquals(2, json.getInt("CUSTOM_METADATA_show_season"));
        // The later combine overwrote VIDEO_TITLE from "old" to "new", while VIDEO_ID, which
        // neither merged set carried, kept v1.
        assertEquals("new", json.getString("VIDEO_TITLE"));
        assertEquals("v1", json.getString("VIDEO_ID"));
    }
}
