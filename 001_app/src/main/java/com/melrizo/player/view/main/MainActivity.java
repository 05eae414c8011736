package com.melrizo.player.view.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrizo.player.R;

/**
 * The player's one screen: it shows the state the main view model gives it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
