/*
 * Checks that EsperInfo.toMap keeps the device id key even when its value is null, and that Gson
 * reads HeartBeatRes.uuid from the upper-case "UUID" key.
 */
package com.melrizo.player.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import java.util.Map;
import org.junit.Test;

public class EsperInfoTest {
    @Test
    public void toMapKeepsBothKeys() {
        Map<String, Object> map = new EsperInfo("7.1", null).toMap();
        assertEquals("7.1", map.get("esperVersion"));
        assertTrue(map.containsKey("esperDeviceId"));
        assertNull(map.get("esperDeviceId"));
    }

    @Test
    public void heartBeatReplyReadsUuidKey() {
        assertEquals("u-1", new Gson().fromJson("{\"UUID\":\"u-1\"}", HeartBeatRes.class).uuid);
    }
}
