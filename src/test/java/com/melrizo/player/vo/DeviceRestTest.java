/*
 * Parses server device JSON with Gson into DeviceRest and DeviceRestV5, then checks conversion to
 * Device and DeviceRequest. It also checks the paired and assigned rules. Some JSON keys land on
 * Device fields with other names: tz becomes timezone and sendData becomes aiSendData. In the v5
 * wrapper, a device comes out only when flag is true and the inner data has a non-empty id.
 */
package com.melrizo.player.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRestTest {

    /**
     * Shared fixture: a paired device on a playlist with a feature block. The v5 test nests it as
     * the data field.
     */
    private static final String JSON = "{\"_id\":\"d1\",\"accountId\":\"acc\",\"UUID\":\"u1\",\"cpuid\":\"c1\","
            + "\"currentType\":\"playlist\",\"currentPlaylistId\":\"p1\",\"tz\":\"Europe/Paris\","
            + "\"pollingInterval\":30,\"sendData\":true,\"lastUpdatedDate\":\"L1\","
            + "\"currentSelectionDate\":\"2024-05-01T10:20:30.000Z\","
            + "\"feature\":{\"isDisplayOfflineIndicator\":true,\"backgroundMusic\":true}}";

    @Test
    public void convertsToDeviceAndRequest() {
        DeviceRest rest = new Gson().fromJson(JSON, DeviceRest.class);
        Device device = rest.convertToDevice();

        assertEquals("d1", device._id);
        assertEquals("Europe/Paris", device.timezone);
        assertEquals(30, device.pollingInterval);
        assertTrue(device.aiSendData);
        // The feature object is shared by reference, and the feature-backed getters read from it:
        // the offline indicator is TRUE, and the absent downloading status flag is null.
        assertSame(rest.feature, device.feature);
        assertEquals(Boolean.TRUE, device.offlineIndicator());
        assertNull(device.downloadingStatusDisabled());
        // The ISO selection time is parsed to epoch milliseconds and stored in both
        // currentSelectionTS and currentSelectionDate.date.
        assertEquals(1714558830000L, device.currentSelectionTS);
        assertEquals(1714558830000L, device.currentSelectionDate.date);
        assertTrue(device.isPaired());
        assertTrue(device.isAssignment());

        DeviceRequest request = rest.convertToDeviceRequest();
        assertEquals("u1", request.UUID);
        assertEquals("acc", request.accountId);
        assertTrue(request.isPaired());
    }

    @Test
    public void pairedAndAssignedRules() {
        DeviceRest rest = new DeviceRest();
        // A null or empty accountId counts as unpaired.
        assertFalse(rest.isPaired());
        rest.accountId = "";
        assertFalse(rest.isPaired());
        rest.accountId = "acc";
        assertTrue(rest.isPaired());

        // Being assigned needs the id that matches currentType. An asset type holding only a
        // playlist id does not count, and a "link" type does not count even with ids set.
        assertFalse(rest.isAssigned());
        rest.currentType = "asset";
        rest.currentPlaylistId = "p1";
        assertFalse(rest.isAssigned());
        rest.currentAssetId = "a1";
        assertTrue(rest.isAssigned());
        rest.currentType = "schedule";
        assertFalse(rest.isAssigned());
        rest.currentScheduleId = "s1";
        assertTrue(rest.isAssigned());
        rest.currentType = "link";
        assertFalse(rest.isAssigned());
    }

    @Test
    public void v5GivesADeviceOnlyWithFlagAndId() {
        Gson gson = new Gson();
        // The wrapper's own flag and lastUpdatedDate ("L2") take the place of the inner data's
        // values ("L1").
        DeviceRestV5 v5 = gson.fromJson("{\"flag\":true,\"lastUpdatedDate\":\"L2\",\"data\":" + JSON + "}", DeviceRestV5.class);
        Device device = v5.convertToDevice();
        assertEquals("d1", device._id);
        assertTrue(device.flag);
        assertEquals("L2", device.lastUpdatedDate);

        // A false flag, an empty inner id, or null data each yield a device without an id. With
        // null data, flag is false as well.
        v5.flag = false;
        assertNull(v5.convertToDevice()._id);
        v5.flag = true;
        v5.data._id = "";
        assertNull(v5.convertToDevice()._id);
        v5.data = null;
        assertFalse(v5.convertToDevice().flag);
    }
}
