// Stand-in for Firebase Crashlytics' settings client
// (com.google.firebase:firebase-crashlytics, internal.settings.SettingsController), which fetches
// the crash service's settings. Crashlytics is an outside service; the app only names this type
// (app.settings.SettingsProvider), so it has no members.
package com.google.firebase.crashlytics.internal.settings;

public class SettingsController {
}
