/*
 * Checks the Device rules the main screen relies on: when an account counts as expired, which
 * content becomes PlayerData, and which kind of change is reported between two device snapshots.
 * It also checks how DeviceConfig turns into AppConfig. Every device starts from one builder: a
 * paired device with an active account that is assigned an image asset. Each check then changes a
 * single field from that baseline.
 */
package com.melrizo.player.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The device rules the main screen's choice of what to show rests on (J5). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DeviceContentRulesTest {

    /**
     * The baseline for the other tests: accountId is set, accountStatus is true, and the current
     * type is "asset", with that id and an asset object attached.
     */
    private static Device assetDevice(String assetId) {
        Device d = new Device();
        d.accountId = "acc";
        d.accountStatus = true;
        d.currentType = "asset";
        d.currentAssetId = assetId;
        d.asset = new Assets();
        d.asset.type = "image";
        return d;
    }

    @Test
    public void accountExpiredOnlyForPairedDeviceWithInactiveAccount() {
        Device d = assetDevice("a1");
        assertFalse(d.isAccountExpired());
        // An account counts as expired only when the device is paired (its accountId is non-empty)
        // and accountStatus is false.
        d.accountStatus = false;
        assertTrue(d.isAccountExpired());
        d.accountId = "";
        assertFalse("an unpaired device shows its pairing code, not the expired screen", d.isAccountExpired());
    }

    @Test
    public void playerDataComesFromTheAssignedContentThatWasSent() {
        Device d = assetDevice("a1");
        // PlayerData takes the current type and the matching content object, by reference.
        PlayerData data = d.getPlayerData();
        assertEquals("asset", data.currentType);
        assertSame(d.asset, data.asset);

        // The asset id is still assigned, but with no asset object there is nothing to play, so
        // the result is null.
        d.asset = null;
        assertNull("assigned but the asset was not sent", d.getPlayerData());

        d.currentType = "playlist";
        d.currentPlaylistId = "p1";
        d.playlist = new Playlists();
        assertSame(d.playlist, d.getPlayerData().playlist);

        d.currentType = "";
        assertNull("nothing assigned", d.getPlayerData());
    }

    @Test
    public void changeRulesTellANewAssignmentFromChangedContentAndPlayerSettings() {
        Device before = assetDevice("a1");
        Device other = assetDevice("a2");
        assertTrue(before.isAssignmentChange(other));

        Device same = assetDevice("a1");
        assertFalse(before.isAssignmentChange(same));
        assertFalse(before.isDiffAssignment(same));
        assertFalse(before.isPlayerChange(same));
        assertFalse(before.isContentTagChange(same));

        same.asset.type = "video";
        assertFalse(before.isAssignmentChange(same));
        assertTrue("same asset id, changed asset content", before.isDiffAssignment(same));

        Device scaled = assetDevice("a1");
        scaled.scale = "0.5";
        assertTrue(before.isPlayerChange(scaled));

        Device tagged = assetDevice("a1");
        tagged.tags = Arrays.asList("lobby");
        assertTrue(before.isContentTagChange(tagged));
    }

    @Test
    public void backgroundMusicPriorityFollowsTheFeature() {
        // With no feature object the priority is false; it becomes true when
        // priorityAudioBackgroundMusic equals "backgroundMusic".
        Device d = assetDevice("a1");
        assertFalse(d.priorityBackgroundMusic());
        d.feature = new FeatureRest();
        d.feature.priorityAudioBackgroundMusic = "backgroundMusic";
        assertTrue(d.priorityBackgroundMusic());
    }

    @Test
    public void convertToAppConfigKeepsVersionGatesAndFillsDefaults() {
        // The version gates are copied as given. A missing recommended message becomes an empty
        // string, while an absent powerby stays null. An unset retry interval falls back to
        // DEFAULT_DOWNLOAD_RETRY_INTERVAL, and an explicit 5 is kept.
        DeviceConfig config = new DeviceConfig();
        config.minVersion = "5.20.0";
        config.minVersionMsg = "Please update";
        config.recommendedVersion = "5.19.21";
        AppConfig app = config.convertToAppConfig();
        assertEquals("5.20.0", app.minVersion);
        assertEquals("Please update", app.minVersionMsg);
        assertEquals("5.19.21", app.recommendedVersion);
        assertEquals("a missing message is empty, not null", "", app.recommendedVersionMsg);
        assertNull(app.powerbyMelriZo);
        assertEquals(AppConfig.DEFAULT_DOWNLOAD_RETRY_INTERVAL, app.getDownloadRetryInterval());

        config.downloadRetryInterval = 5;
        config.powerbyMelriZo = new PowerByMelriZo();
        app = config.convertToAppConfig();
        assertEquals(5, app.getDownloadRetryInterval());
        assertSame(config.powerbyMelriZo, app.powerbyMelriZo);
    }
}
