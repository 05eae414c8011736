package com.melrizo.player.view.base;

import androidx.appcompat.app.AppCompatActivity;

import com.melrizo.player.App;

/** The screens' activity: its fragments reach the application (and its AppComponent) through it. */
public abstract class BaseActivity extends AppCompatActivity {
    public App getApp() {
        // Throws ClassCastException unless the application object is an App.
        return (App) getApplication();
    }
}
