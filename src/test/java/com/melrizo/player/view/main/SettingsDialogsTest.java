/*
 * Drives MainActivity's settings list the way a user would and checks where each choice lands: in
 * the app's preference stores, in activity state, or in a request to the local DisplayServer. The
 * server is started once for the class, and its route callback records every request as "path
 * body" in a shared list. Each test gets a fresh activity and an emptied list, so requested() sees
 * only that test's traffic. The open, click, type and check helpers idle the main looper after
 * each UI action, so that posted work has run before the asserts read state.
 */
package com.melrizo.player.view.main;

import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.work.WorkManager;

import app.dialog.DailyTimeDialog;
import app.dialog.InfoDialog;

import com.melrizo.player.App;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;
import com.melrizo.player.util.NameUtils;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.vo.AutoUpdate;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J7 and J26 to J30 through MainActivity's settings list: each entry opens its dialog, and what is
 * typed or picked reaches its setting or view model call (the requests the stand-in server gets).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SettingsDialogsTest {
    /**
     * Shared by all tests; it is created once in startServer and shut down once in stopServer.
     */
    private static DisplayServer server;
    /**
     * A concurrent list, because the route callback adds entries while await keeps polling
     * requested() from the test.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
        // Every request is logged. Only a registerDevice path gets a body back, and that body
        // echoes the request's own UUID together with a fixed id and pairing code, so registration
        // can succeed; every other path returns null.
        server.routes = request -> {
            String body = request.getBody().readUtf8();
            requests.add(request.getPath() + " " + body);
            return !request.getPath().startsWith("/api/v5.0/registerDevice") ? null : body(new JSONObject().put("_id", "d1")
                    .put("UUID", new JSONObject(body).getString("UUID")).put("pairingCode", "ABC123"));
        };
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void start() throws Exception {
        // Emptied before each test so that requests left over from an earlier activity cannot
        // satisfy a later requested() check.
        requests.clear();
        activity = server.start(null);
        // Dialogs are opened only after the preference store holds a device request, which is once
        // the start-up registration exchange has finished.
        await(() -> activity.preferenceStore.getDeviceRequest() != null);
    }

    private static boolean requested(String text) {
        // Matches anywhere in the "path body" line, so the text can be a path fragment or a JSON
        // field such as "\"delay\":60".
        return requests.stream().anyMatch(r -> r.contains(text));
    }

    /** Opens the settings list (menu key) and picks the entry; returns the dialog it opens. */
    private Dialog open(String label) {
        // The menu key shows the settings list as an AlertDialog; the entry is then clicked by its
        // position among the settings_items strings. A label that is not in that array gives index
        // -1.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        List<String> items = Arrays.asList(activity.getResources().getStringArray(R.array.settings_items));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf(label));
        // Showing the entry's dialog is posted work, so the looper must run before getLatestDialog
        // returns it rather than the list.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling here lets a dialog that the click posts, or a follow-up dialog such as the retry
        // prompt, be shown before the caller reads getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text and does not idle, because nothing is applied until a later click on the
     * confirm view.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void check(Dialog dialog, int id) {
        ((RadioButton) dialog.findViewById(id)).setChecked(true);
        // Several dialogs apply a choice as soon as the radio button is checked, with no confirm
        // click (player mode, host list, server config), so the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j7SettingsCallsReachTheViewModel() throws Exception {
        // A negative answer disables the status and a positive one enables the indicator; both
        // changes must also reach the server as request fields.
        click(open("Downloading status"), R.id.btnNegative);
        assertFalse(activity.appPreferences.isDownloadingStatusEnabled());
        click(open("Offline indicator"), R.id.btnPositive);
        assertTrue(activity.appPreferences.isOfflineIndicatorEnabled());
        await(() -> requested("isDownloadingStatusDisabled") && requested("isDisplayOfflineIndicator"));

        open("Orientation");
        // The second orientation item is stored as "90" and switches the activity to portrait.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("90", activity.preferenceStore.getOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // API settings is two chained dialogs. The first takes the timeout (45), and its confirm
        // opens the retry dialog, which is then the latest dialog.
        Dialog timeout = open("API settings");
        type(timeout, R.id.ddText, "45");
        click(timeout, R.id.viewConfirm);
        Dialog retry = ShadowDialog.getLatestDialog();
        type(retry, R.id.ddText, "2");
        click(retry, R.id.viewConfirm);
        await(() -> requested("\"apiTimeout\":45"));

        click(open("Keep screen on"), R.id.btnPositive);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The title dialog shows the decoded user id as a toast, so the stored value is set
        // through NameUtils.encode beforehand.
        activity.appPreferences.setUserId(NameUtils.encode("Lobby screen"));
        open("Display title");
        await(() -> "Lobby screen".equals(ShadowToast.getTextOfLatestToast()));

        click(open("Standalone mode"), R.id.btnPositive);
        assertTrue(activity.appPreferences.isStandaloneMode());
        await(() -> activity.viewModel.isContentShown.get());

        Dialog output = open("Audio output");
        RadioGroup outputs = output.findViewById(R.id.rgOutputs);
        assertTrue(outputs.getChildCount() > 0);
        // The first radio button in the output list is expected to be the output that the audio
        // output manager currently reports.
        assertEquals(((TextView) outputs.getChildAt(0)).getText(), activity.viewModel.audioOutputManager.getCurrentOutput().getDisplayName());
    }

    @Test
    public void j26AutoUpdateByHourByDayOrOff() throws Exception {
        Dialog auto = open("Auto update");
        check(auto, R.id.every_hour);
        click(auto, R.id.viewConfirm);
        Dialog hour = ShadowDialog.getLatestDialog();
        EditText hours = hour.findViewById(R.id.ddHour);
        type(hour, R.id.ddHour, "25");
        // "25" is refused as it is typed, so the hour field stays empty, and confirming with an
        // empty field leaves the dialog open.
        assertEquals("", hours.getText().toString());
        click(hour, R.id.viewConfirm);
        assertTrue(hour.isShowing());
        type(hour, R.id.ddHour, "12");
        // Replacing characters 0 to 2 of "12" with "5" leaves "5", a valid hour; the every-hour
        // setting is then stored with 5.
        hours.getText().replace(0, 2, "5");
        assertEquals("5", hours.getText().toString());
        click(hour, R.id.viewConfirm);
        AutoUpdate stored = activity.preferenceStore.getAutoUpdate();
        assertEquals(AutoUpdate.TYPE_EVERY_HOUR, stored.type);
        assertEquals(5, stored.everyHour);
        // Saving the hourly mode enqueues exactly one unique work named "update_app".
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("update_app").get().size());

        Dialog daily = open("Auto update");
        check(daily, R.id.every_day);
        click(daily, R.id.viewConfirm);
        DailyTimeDialog time = (DailyTimeDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DailyTimeDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stored = activity.preferenceStore.getAutoUpdate();
        assertEquals(AutoUpdate.TYPE_EVERY_DAY, stored.type);
        assertEquals(7, stored.everydayHour);
        assertEquals(30, stored.everydayMinute);

        Dialog off = open("Auto update");
        check(off, R.id.layout_turn_off);
        click(off, R.id.viewConfirm);
        assertTrue(activity.preferenceStore.getAutoUpdate().isOff());
    }

    @Test
    public void j27ServerConfigModeAndSyncHost() throws Exception {
        check(open("Player mode"), R.id.experimental);
        assertTrue(activity.appPreferences.isWebviewExperimental());

        // A found host is fed to the host service first so that the host list dialog has at least
        // one entry to pick.
        App.getInstance().hostService.onHostFound(new Host(InetAddress.getByName("127.0.0.1")));
        check(open("Time-sync host"), R.id.rbHostList);
        // Host list mode is stored as 1.
        assertEquals(1, activity.appPreferences.getHostMode());
        RadioGroup hosts = open("Time-sync host").findViewById(R.id.rgHosts);
        check(ShadowDialog.getLatestDialog(), hosts.getChildAt(0).getId());
        assertEquals("127.0.0.1", activity.appPreferences.getSyncPlayServer());

        // Auto update is switched off first; it counts as back on only after the develop server
        // config is applied.
        activity.preferenceStore.saveAutoUpdate(AutoUpdate.autoUpdateOff());
        check(open("Server config"), R.id.rbDevelop);
        assertEquals(1, activity.appPreferences.getServerConfigType());
        await(() -> !activity.preferenceStore.getAutoUpdate().isOff());
    }

    @Test
    public void j28TextAndNumberInputs() throws Exception {
        // The first pairing dialog is confirmed with an empty input. The code is then typed into a
        // newly opened one and must reach the server.
        Dialog code = open("Pairing code");
        click(code, R.id.btnConfirm);
        Dialog pair = open("Pairing code");
        type(pair, R.id.etInput, "XYZ789");
        click(pair, R.id.btnConfirm);
        await(() -> requested("XYZ789"));

        Dialog user = open("User");
        type(user, R.id.ddText, "alice");
        click(user, R.id.viewConfirm);
        await(() -> activity.getString(R.string.user_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alice", NameUtils.decode(activity.appPreferences.getUserId()));

        Dialog delay = open("Sync delay");
        // A delay of 1 is refused with the errorDelay toast while the dialog stays up; 60 is then
        // stored and also sent as "delay".
        type(delay, R.id.ddVal, "1");
        click(delay, R.id.viewConfirm);
        assertEquals(activity.getString(app.wiring.StringIds.errorDelay), ShadowToast.getTextOfLatestToast());
        type(delay, R.id.ddVal, "60");
        click(delay, R.id.viewConfirm);
        assertEquals(60, activity.appPreferences.getDelay());
        await(() -> requested("\"delay\":60"));

        Dialog interval = open("Interval");
        check(interval, R.id.viewTimer);
        // A timer interval of 10 is not stored, so the value stays 0; 20 is stored, and the
        // interval is not real time.
        type(interval, R.id.ddValue, "10");
        click(interval, R.id.viewConfirm);
        assertEquals(0, activity.appPreferences.getIntervalMinutes());
        type(open("Interval"), R.id.ddValue, "20");
        click(ShadowDialog.getLatestDialog(), R.id.viewConfirm);
        assertEquals(20, activity.appPreferences.getIntervalMinutes());
        assertFalse(activity.appPreferences.isIntervalRealTime());

        Dialog schedule = open("Schedule");
        // A duration of 2 keeps the schedule dialog open; 10 is accepted and closes it.
        type(schedule, R.id.ddDuration, "2");
        click(schedule, R.id.viewConfirm);
        assertTrue(schedule.isShowing());
        type(schedule, R.id.ddDuration, "10");
        click(schedule, R.id.viewConfirm);
        assertFalse(schedule.isShowing());
    }

    @Test
    public void j29MessagesAndConfirmation() throws Exception {
        activity.preferenceStore.saveAutoUpdate(AutoUpdate.autoUpdateOff());
        click(open("Clear and restart"), R.id.btnNegative);
        assertTrue(activity.preferenceStore.getAutoUpdate().isOff());

        Dialog api = open("API settings");
        type(api, R.id.ddText, "none");
        click(api, R.id.viewConfirm);
        // The retry dialog is confirmed without input. Because the timeout was "none", an
        // InfoDialog with the API settings error follows, and its action view closes it.
        click(ShadowDialog.getLatestDialog(), R.id.viewConfirm);
        InfoDialog refused = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.api_settings_error), ((TextView) refused.findViewById(R.id.tvInfo)).getText());
        click(refused, R.id.tvAction);
        assertFalse(refused.isShowing());

        click(open("Clear and restart"), R.id.btnPositive);
        await(() -> !activity.preferenceStore.getAutoUpdate().isOff());
    }

    @Test
    public void confirmationHasYesFocusedForTheCentreKey() throws Exception {
        activity.preferenceStore.saveAutoUpdate(AutoUpdate.autoUpdateOff());
        Dialog confirm = open("Clear and restart");
        assertTrue(confirm.findViewById(R.id.btnPositive).isFocused());
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> !activity.preferenceStore.getAutoUpdate().isOff());
    }

    @Test
    public void j30StorageView() throws Exception {
        Dialog storage = open("Storage");
        ListView list = storage.findViewById(R.id.lvStorage);
        // The storage list fills in asynchronously, so the test waits for entries. The last row's
        // type must read "Internal".
        await(() -> list.getAdapter().getCount() > 0);
        Object last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .<TextView>findViewById(R.id.tvStorageType).getText();
        assertEquals("Internal", last.toString());
        click(storage, R.id.btnCancel);
        assertFalse(storage.isShowing());
    }
}
