/*
 * Runs DisplaySlideLoader on a playlist display for device d1 and reads back the names of the
 * slides it builds, so each test compares which assets remain and in what order. Small helpers
 * build web assets, device-only targeting and playlists. load wraps them in DisplayData and blocks
 * for the loader's single result on the test thread.
 */
package app.slide;

import static org.junit.Assert.assertEquals;

import com.melrizo.player.App;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.ApplyToData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.PlaylistMetaData;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Which playlist assets DisplaySlideLoader leaves out: web pages offline, orientation, targeting. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class DisplaySlideLoaderRulesTest {

    /**
     * Each helper asset can be shown offline unless a test clears canOffline, so the orientation
     * and targeting tests are not affected by the network rule.
     */
    private static Assets web(String name) {
        Assets asset = new Assets();
        asset.name = name;
        asset.type = "web";
        asset.url = "http://localhost/" + name;
        asset.canOffline = true;
        return asset;
    }

    /**
     * Targets only the one device id given, through the "in" rule on device ids.
     */
    private static ApplyToData onlyDevice(String id) {
        ApplyToData data = new ApplyToData();
        data.currentApplyTo = "in";
        data.currentType = "device";
        data.currentDevices = Collections.singletonList(id);
        return data;
    }

    /**
     * The device id is always d1, so onlyDevice("d1") keeps an asset and onlyDevice("d2") leaves
     * it out.
     */
    private static List<String> load(Playlists playlist, boolean connected, Size size) {
        DisplayData data = new DisplayData();
        data.currentType = "playlist";
        data.playlist = playlist;
        data.size = size;
        data.deviceData = new DeviceData();
        data.deviceData.deviceId = "d1";
        DisplaySlideData result = (DisplaySlideData) new DisplaySlideLoader(data, connected, null).create().blockingGet();
        List<String> names = new ArrayList<>();
        // Each slide is cast to SlideData to read its name.
        for (Object slide : result.dataList) names.add(((SlideData) slide).getName());
        return names;
    }

    private static Playlists playlist(Assets... assets) {
        Playlists playlist = new Playlists();
        playlist.assets = Arrays.asList(assets);
        return playlist;
    }

    @Test
    public void webPagesThatNeedTheNetworkShowOnlyWhenConnected() {
        Assets online = web("online");
        online.canOffline = false;
        Playlists playlist = playlist(online, web("offline"));
        // Offline, only the asset marked canOffline stays; when connected, both show in playlist
        // order.
        assertEquals(Arrays.asList("offline"), load(playlist, false, null));
        assertEquals(Arrays.asList("online", "offline"), load(playlist, true, null));
    }

    @Test
    public void assetsOfTheOtherOrientationAreLeftOutWhenThePlaylistSetsOne() {
        Assets landscape = web("landscape");
        landscape.orientation = "landscape";
        Assets portrait = web("portrait");
        portrait.orientation = "portrait";
        Playlists playlist = playlist(landscape, portrait, web("any"));
        Size portraitScreen = new Size(1080, 1920);
        // With no orientation option on the playlist, asset orientations filter nothing, even the
        // landscape asset on a portrait screen.
        assertEquals(Arrays.asList("landscape", "portrait", "any"), load(playlist, true, portraitScreen));
        playlist.options = new Options();
        playlist.options.orientation = "portrait";
        // Once the playlist sets portrait, the landscape asset drops out and the asset with no
        // orientation stays.
        assertEquals(Arrays.asList("portrait", "any"), load(playlist, true, portraitScreen));
    }

    @Test
    public void assetTargetingOverridesItemMetadataWhichOverridesThePlaylist() {
        Assets own = web("own");
        own.uid = "u1";
        own.applyToData = onlyDevice("d1");
        Assets meta = web("meta");
        meta.uid = "u2";
        Assets plain = web("plain");
        Playlists playlist = playlist(own, meta, plain);
        playlist.options = new Options();
        playlist.options.applyToData = onlyDevice("d2");
        PlaylistMetaData metaData = new PlaylistMetaData();
        metaData.uid = "u2";
        metaData.applyToData = onlyDevice("d1");
        playlist.options.metaData = Collections.singletonList(metaData);
        // own keeps its own d1 targeting; meta takes d1 from the metadata entry matched by uid u2;
        // plain falls back to the playlist's d2 targeting, which leaves it out.
        assertEquals(Arrays.asList("own", "meta"), load(playlist, true, null));
    }
}
