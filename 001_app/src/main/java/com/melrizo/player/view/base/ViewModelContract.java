package com.melrizo.player.view.base;

/** The view a screen's view model talks to. */
public interface ViewModelContract {
}
