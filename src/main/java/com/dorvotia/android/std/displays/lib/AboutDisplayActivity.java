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
 * A dialog for displaying an "About" message.
 * 
 * The application about text is passed in by the caller.
 */
public final class AboutDisplayActivity extends Activity {

    /**
     * Static, so the text outlives the call to show and is shared by every instance; each call to
     * show replaces it.
     */
    private static volatile String aboutText = null;

    /**
     * Kept equal to AndroidMainCompanion.MENU_ABOUT (90), so both classes use the same menu id.
     */
    public static final int MENU_ABOUT_ID =
            AndroidMainCompanion.MENU_ABOUT;

    public static final int MENU_ABOUT_ICON_ID =
            android.R.drawable.ic_menu_info_details;

    /**
     * Call the superclass and show the About text with web and e-mail links.
     * 
     * @param   savedInstanceState  ignore
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.std_text_display_layout);
        final TextView tv = (TextView) findViewById(R.id.std_text_tv);
        tv.setText(aboutText);
        Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    /**
     * Store the text and start the about display.
     * 
     * @param   parent                          activity from which the about display was called
     * @param   aboutTextGiven                  text to be displayed
     */
    public static void show(
                            final Activity   parent,
                            final String     aboutTextGiven) {

            // Stored before the activity is started; a second call before the first display
            // replaces the text.
            aboutText = aboutTextGiven;

            // An explicit component, so only this activity class can be started by the intent.
            final ComponentName component = new ComponentName(parent, AboutDisplayActivity.class);
            final Intent intent = new Intent();
            intent.setComponent(component);
            parent.startActivity(intent);
    }

    /**
     * Enable the back button to do what is normally expected: return to the previous activity.
     * 
     * @param   keyCode value in {@link android.view.KeyEvent}.
     * @param   event   Description of the key event.
     * @return  boolean True iff the event was consumed. 
     */
    @Override
    public boolean onKeyDown(final int keyCode,
                             final KeyEvent event)  {

            // The superclass result is discarded; only the back key is reported as consumed, after
            // this activity finishes.
            super.onKeyDown(keyCode, event);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            } else {
                return false;
            }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnAnyThread.IT.setConfigurationDependents(newConfig, this);
    }

}
