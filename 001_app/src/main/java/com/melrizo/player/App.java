package com.melrizo.player;

import android.app.Application;

/**
 * The player's application: it creates the program's parts and holds them for the rest of the app.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
