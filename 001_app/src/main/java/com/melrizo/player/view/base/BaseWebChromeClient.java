package com.melrizo.player.view.base;

import android.app.Activity;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/** A WebChromeClient that grants a page the resources (camera, microphone) it asks for. */
public class BaseWebChromeClient extends WebChromeClient {
    protected void handlePermissionRequest(Activity activity, PermissionRequest request) {
        // Grants every resource the page asks for, on the UI thread.
        activity.runOnUiThread(() -> request.grant(request.getResources()));
    }
}
