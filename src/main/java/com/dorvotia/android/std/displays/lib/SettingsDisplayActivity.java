/*
 * Shows text supplied by the caller on one screen: show() puts the text into the starting intent
 * as an extra, and onCreate() reads it back, putting an anomaly message in its place when it is
 * absent. The text size comes from this activity's private preferences through OnUiThread, and
 * configuration changes are passed to OnAnyThread.IT.
 */
package com.dorvotia.android.std.displays.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorvotia.android.lib.R;
import com.dorvotia.android.util.lib.OnAnyThread;
import com.dorvotia.android.util.lib.OnUiThread;

/**
 * Just display the "Settings" text screen.
 */
public final class SettingsDisplayActivity extends Activity {

    public static final String MENU_SETTINGS_NAME = "Settings";
    public static final int MENU_SETTINGS_ID = 70;
    public static final int MENU_SETTINGS_ICON_ID = android.R.drawable.ic_menu_preferences;

    /**
     * Extra key shared by show() and onCreate(); both must use the same name for the text to
     * arrive.
     */
    private static final String TEXT_EXTRA_NAME = "text";

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The activity is being created
      // Show the display form.
      CharSequence settingsTextGiven = getIntent().getCharSequenceExtra(TEXT_EXTRA_NAME);
      // Happens when the activity is started other than through show(), or when show() was given
      // null.
      if (settingsTextGiven == null) { settingsTextGiven = "Anomaly: no text given for settings."; }
      setContentView(R.layout.std_text_display_layout);
      TextView tv = (TextView) findViewById(R.id.std_text_tv); // Displays the "settings".
      // Uses this activity's own private preferences file rather than the app-wide default one.
      OnUiThread.changeTextSizeUsingSettings(getPreferences(MODE_PRIVATE), tv);
      tv.setText(settingsTextGiven);
      // Only web and email addresses become links, a narrower set than the "Our Apps" screen uses.
      Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
   } // onCreate()

   public static void show(Activity parent, String settingsTextGiven) {
       ComponentName cn = new ComponentName(parent, SettingsDisplayActivity.class);
       Intent intent = new Intent();
       // A String is a CharSequence, so getCharSequenceExtra() in onCreate() can read it back.
       intent.putExtra(TEXT_EXTRA_NAME, settingsTextGiven);
       intent.setComponent(cn);
       parent.startActivity(intent);
   } // show(Activity, String)

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      super.onKeyDown(keyCode, event);
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
         return true;
      }

      return false;
   } // onKeyDown()

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
     OnAnyThread.IT.setConfigurationDependents(newConfig, this);
   }  // onConfigurationChanged

} // SettingsDisplayActivity
