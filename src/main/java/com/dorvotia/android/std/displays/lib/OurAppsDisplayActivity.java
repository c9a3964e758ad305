/*
 * Shows one read-only screen of "Our Apps" text, built once from two string resources under an
 * upper-cased heading and then cached in a static field for later instances. Other activities open
 * it through show(), and the back key closes it. The other methods read the configuration, locale
 * and display, and on a configuration change store an orientation in currentOrientation.
 */
package com.dorvotia.android.std.displays.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvotia.android.lib.R;

import java.util.Locale;

/**
 * Just display the "Our Apps" text screen.
 */
public final class OurAppsDisplayActivity extends Activity {

    public static final String MENU_OUR_APPS_NAME = "Our Apps";
    public static final int MENU_OUR_APPS_ID = 80;
    public static final int MENU_OUR_APPS_ICON_ID = android.R.drawable.ic_menu_more;

    /**
     * Shared by all instances; stays null until getDisplayText() first builds the text.
     */
    private static volatile String displayText = null;
    /**
     * Last value stored by inferCurrentOrientation(); it stays 0, which equals
     * ORIENTATION_UNDEFINED, until a configuration change arrives.
     */
    public volatile int currentOrientation = 0;

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The activity is being created
      // Show the display form.
      setContentView(R.layout.std_text_display_layout);
      TextView tv = (TextView) findViewById(R.id.std_text_tv); // Displays the "Our Apps" text.
      tv.setText(getDisplayText());
      tv.setTextSize(16.0f);
      // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
      // text into links.
      Linkify.addLinks(tv, Linkify.ALL);
   } // onCreate()

   /**
    * Starts this activity with an explicit intent that names its class and carries no extras,
    * since the text comes from resources.
    */
   public static void show(Activity parent) {
       ComponentName cn = new ComponentName(parent, OurAppsDisplayActivity.class);
       Intent intent = new Intent();
       intent.setComponent(cn);
       parent.startActivity(intent);
   } // show(Activity)

   private synchronized String getDisplayText() {
       // Once built, the text is reused, so a later locale or resource change does not rebuild it.
       if (displayText != null) {
           return displayText;
       }

       // Passing this selects the Activity overload, so the heading is upper-cased with the
       // resources' configuration locale, for example "OUR APPS", and each part is separated by a
       // blank line.
       displayText = MENU_OUR_APPS_NAME.toUpperCase(getCurrentLocaleOrDefault(this))
                                                              + "\n\n"
                                                              + getString(R.string.our_apps_short)
                                                              + "\n\n"
                                                              + getString(R.string.our_apps_please_note)
                                                              + "\n";
       return displayText;
   } // getDisplayText()

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The superclass result is ignored; only the back key is consumed, by finishing the
      // activity, and every other key returns false.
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
     // Runs when the system hands a configuration change to this activity, and records the new
     // orientation.
     setConfigurationDependents(newConfig, this);
   }  // onConfigurationChanged

   public Display getDisplay(Activity activity) {
       WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       return display;
   } //  getDisplay(Activity)


   public void setConfigurationDependents(Configuration config, Activity activity) {
     inferCurrentOrientation(config.orientation, activity);
   } // setConfigurationDependents(Configuration, Activity)

   public void setConfigurationDependents(Activity activity) {
       Configuration config = getConfig(activity);
       setConfigurationDependents(config, activity);
   } // setConfigurationDependents(Activity)

   public Configuration getConfig(Activity activity) {
       Resources appRes = activity.getResources();
       return appRes.getConfiguration();
     }  // getConfig()

     public Configuration getConfig(Context context) {
       // Fills a fresh Configuration from system settings rather than reading the resources'
       // configuration.
       Configuration curCon = new Configuration();
       Settings.System.getConfiguration(context.getContentResolver(), curCon);
       return curCon;
   } // getConfig(Context)


   public Locale getCurrentLocaleOrDefault(Context context) {
       Configuration curCon = getConfig(context);
       return (curCon.locale == null) ? Locale.getDefault() :  curCon.locale;
   }  // getCurrentLocaleOrDefault(Context)

   public Locale getCurrentLocaleOrDefault(Activity activity) {
       Configuration curCon = getConfig(activity);
       return (curCon.locale == null) ? Locale.getDefault() :  curCon.locale;
   }  // getCurrentLocaleOrDefault(Activity)


   // Work out orientation, this always returns strictly a specific orientation never ORIENTATION_UNDEFINED.
   //
   public int inferCurrentOrientation(int currentOrientation, Activity activity) {
     // A defined orientation passed in is stored as is; otherwise the resources' configuration is
     // tried, then the display.
     if (currentOrientation != Configuration.ORIENTATION_UNDEFINED) {
       this.currentOrientation = currentOrientation;
     }
     else {
       Configuration config = getConfig(activity);

       this.currentOrientation = config.orientation;

       if (this.currentOrientation == Configuration.ORIENTATION_UNDEFINED) {
         Display display = getDisplay(activity);
         this.currentOrientation = display.getOrientation(); // Display rotation, not a Configuration orientation.

         if (currentOrientation == Configuration.ORIENTATION_UNDEFINED) {
           // Falls back to the screen's shape: for example, width 480 and height 800 gives
           // portrait, 800 by 480 gives landscape, and equal sides give square.
           if (display.getWidth() == display.getHeight()) { this.currentOrientation = Configuration.ORIENTATION_SQUARE; }
           else if (display.getWidth() < display.getHeight()) { this.currentOrientation = Configuration.ORIENTATION_PORTRAIT; }
           else { this.currentOrientation = Configuration.ORIENTATION_LANDSCAPE; }
         }
       }
     }

     return this.currentOrientation;
   } // inferCurrentOrientation(int, Activity)

} // OurAppsDisplayActivity
