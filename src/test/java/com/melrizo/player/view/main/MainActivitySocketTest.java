package com.melrizo.player.view.main;

import static com.melrizo.player.StandIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.StandIn;
import com.melrizo.player.LocalServerApp;

import java.util.concurrent.CompletableFuture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import serialport.SerialPort;

/**
 * J9 through the program's own start against the Node stand-in: the app's socket listener gets a
 * device change (pairing on the server shows before the next poll, 10 s on), and an RS232 command
 * and a refresh-app command sent by the stand-in reach ComManager and MainViewModel and are acked OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MainActivitySocketTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandIn(tmp.newFolder(), 0, true);
        LocalServerApp.serverUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so the URL of a closed server does not outlive this class.
        LocalServerApp.serverUrl = null;
        server.close();
    }

    @Test
    public void deviceChangeAndCommandsReachTheAppAndAreAcked() throws Exception {
        MainViewModel viewModel = Robolectric.buildActivity(MainActivity.class).setup().get().viewModel;
        // The control posts below are sent only after the app's socket has joined its device room.
        // A post sent earlier would reach no listener.
        await(20, () -> server.log().contains("joins device/" + viewModel.getDeviceUuid()));
        String uuid = viewModel.getDeviceUuid();

        server.post("/control/device/" + uuid, "{\"accountId\":\"acc\"}");
        // 8 s is under the 10 s before the next poll, so pairing must arrive through the socket.
        await(8, () -> viewModel.isPaired.get() && viewModel.getDevice() != null);

        CompletableFuture<String> rs232 = server.postAsync("/control/command/" + uuid, "{\"commandType\":\"rs232\","
                + "\"value\":{\"externalCom\":{\"friendlyName\":\"ttyS1\"},\"data\":[\"AA 01 FF\"]}}");
        await(15, rs232::isDone);
        assertTrue(rs232.get(), rs232.get().contains("\"value\":\"OK\""));
        // The data string "AA 01 FF" must be written to ttyS1 as the bytes 0xAA, 0x01, 0xFF.
        assertArrayEquals(new byte[]{(byte) 0xAA, 1, (byte) 0xFF}, SerialPort.sent("ttyS1"));

        CompletableFuture<String> refresh = server.postAsync("/control/command/" + uuid, "{\"commandType\":\"refreshApp\"}");
        await(15, refresh::isDone);
        assertTrue(refresh.get(), refresh.get().contains("\"value\":\"OK\""));
    }
}
