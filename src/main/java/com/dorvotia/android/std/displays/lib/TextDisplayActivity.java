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

/**
 * Display any given text.
 */
public final class TextDisplayActivity extends Activity {

    /**
     * Same name and id as the Our Apps entry in OurAppsDisplayActivity; keep the two in step.
     */
    public static final String MENU_OUR_APPS_NAME = "Our Apps";
    public static final int MENU_OUR_APPS_ID = 80;
    public static final int MENU_OUR_APPS_ICON_ID = android.R.drawable.ic_menu_more;

    public static final String MENU_ABOUT_NAME = "About";
    public static final int MENU_ABOUT_ID = 90;
    public static final int MENU_ABOUT_ICON_ID = android.R.drawable.ic_menu_info_details;

    /** Minimum character size applied for display, smaller given sizes are ignored. */
    public static final float MIN_CHAR_SIZE = 10.0f;

    /**
     * These statics are the only channel from show() to onCreate(). A recreated process starts
     * again from these initial values.
     */
    private static volatile String text = ""; // Set by show() before the activity starts.
    private static volatile float charSize = 16.0f; // As above.
    private static volatile String title = "title";

    /** Custom Options menu item - may be set externally ! */
    public static volatile String MENU_NAME = "TBD";
    /** Custom Options menu id - may be set externally ! */
    public static volatile int MENU_ID = 88;
    /** Custom Options menu icon - may be set externally ! */
    public static volatile int MENU_ICON_ID = android.R.drawable.ic_menu_info_details;

   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Show the display form.
      setContentView(R.layout.std_text_display_layout);
      TextView tv = (TextView) findViewById(R.id.std_text_tv);
      tv.setText(text);
      // Sizes under MIN_CHAR_SIZE leave the layout's own text size, e.g. 8.0f is ignored.
      if (charSize >= MIN_CHAR_SIZE) { tv.setTextSize(charSize); }
      Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
      // A null or empty title keeps the activity's default title.
      if (title != null && title.length() > 0) {
          setTitle(title);
      }
   } // onCreate()

   /** Display the given text. */
   public static void show(Activity parent, String givenText, float givenCharSize, String givenTitle) {
       // Set before startActivity, since onCreate reads these fields later.
       text = givenText;
       charSize = givenCharSize;
       title = givenTitle;
       ComponentName cn = new ComponentName(parent, TextDisplayActivity.class);
       Intent intent = new Intent();
       intent.setComponent(cn);
       parent.startActivity(intent);
   } // show(Activity, String, float, String)

   /** Display the given text. */
   public static void show(Activity parent, String givenText, String givenTitle) {
       // charSize is left as set by the previous call, or 16.0f if there was none.
       text = givenText;
       title = givenTitle;
       ComponentName cn = new ComponentName(parent, TextDisplayActivity.class);
       Intent intent = new Intent();
       intent.setComponent(cn);
       parent.startActivity(intent);

   } // show(Activity, String, String)

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only the back key is consumed, and it closes this screen.
      super.onKeyDown(keyCode, event);
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
         return true;
      }

      return false;
   } // onKeyDown()

   // Handle orientation and other changes.
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
     OnAnyThread.IT.setConfigurationDependents(newConfig, this);
   }  // onConfigurationChanged

} // TextDisplayActivity
