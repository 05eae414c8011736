package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melrizo.player.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app itself, not TestApp (which Robolectric would pick by name) with its local keys.
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CredentialsTest {

    @Test
    public void keysComeFromTheCredentialsSetting() {
        RuntimeEnvironment.getApplication().getSharedPreferences("credentials", Context.MODE_PRIVATE)
            .edit()
            .putString("accessKeyIdApiV5", "test-id-v5")
            .putString("secretAccessKeyApiV5", "test-secret-v5")
            .putString("appUrlKeyApiV5", "test-url-key")
            .putString("aericastUrlKeyApiV5", "other-url-key")
            .putString("accessKeyId", "test-id")
            .commit();

        Credentials credentials = new Credentials();
        // useAericast is off, so the app's URL key is taken; unset keys are empty.
        assertEquals("test-url-key", credentials.urlKeyApiV5);
        assertEquals("", credentials.secretAccessKeyMdm);

        AppInfo appInfo = new AppInfo(credentials);
        assertEquals("test-id-v5", appInfo.apiAccessKey);
        assertEquals("test-secret-v5", appInfo.apiSecretKey);
        assertEquals("test-url-key", appInfo.apiPathSuffix);
        assertEquals("test-id", appInfo.assetAccessKey);
    }
}
