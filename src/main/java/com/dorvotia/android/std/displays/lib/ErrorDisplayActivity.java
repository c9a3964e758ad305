package com.dorvotia.android.std.displays.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvotia.android.lib.R;
import com.dorvotia.android.util.lib.OnAnyThread;

/**
 * A window that is used to display an error, after which the application is shut down.
 *
 */
public final class ErrorDisplayActivity extends Activity {

    private static final String TAG = ErrorDisplayActivity.class.getSimpleName();

    /**
     * Written by show before the activity starts and read in onCreate; empty until the first show.
     */
    static volatile String errorText = "";

    /**
     * Serializes show, since errorText and callerActivity are static and would otherwise mix texts
     * and callers.
     */
    private static final Object ERROR_DISPLAY_LOCK = new Object();

    /**
     * Used to finish if *shutdown* button is pressed.
     */
    private static Activity callerActivity = null;

    /**
     * Call the superclass and show the error text with links.
     * 
     * @param   savedInstanceState  ignore
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_display_layout);

        final TextView tv = (TextView) findViewById(R.id.text_error_display);
        tv.setText(errorText);
        // Turns web and email addresses in the text into links, such as the contact address in the
        // message.
        Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        final Button close = (Button) findViewById(R.id.shutdown_button_error_display);
        close.setOnClickListener(shutdownButtonClickListener);
    }

    /**
     * The back button shuts down the application and finishes the caller.
     * 
     * @param   keyCode value in {@link android.view.KeyEvent}.
     * @param   event   Description of the key event.
     * @return  boolean True iff the event was consumed. 
     */
    @Override
    public boolean onKeyDown(final int keyCode,
                             final KeyEvent event)  {

            super.onKeyDown(keyCode, event);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              // Finishing this activity alone would return to the caller, so the caller is
              // finished as well.
              AndroidMainCompanion.shutdownOnUi();
                finish();
                if (callerActivity != null) {
                  callerActivity.finish();
                }
                return true;
            } else {
                return false;
            }
    }

    /**
     * Start the activity to produce the display.
     * 
     * Calls are serialized, since the text and caller are kept in static fields.
     * If starting fails, the caller is finished.
     * 
     * @param   errorTextGiven  text to be displayed
     * @param   parent          activity from which the alert display was called
     */
    public static void show(final String   errorTextGiven,
                            final Activity parent) {

        synchronized (ERROR_DISPLAY_LOCK) {

            // Assigned before the try, so even a failed start leaves the caller recorded.
            callerActivity = parent;

            try {

                errorText = errorTextGiven;
                  // Logs the full text and the calling stack at debug level.
                  Log.d(TAG, "show: " + errorText + "\nCaller:" + OnAnyThread.IT.getStack());

                final ComponentName component = new ComponentName(parent, ErrorDisplayActivity.class);
                final Intent intent = new Intent();
                intent.setComponent(component);
                parent.startActivity(intent);

            } catch (final Throwable ex) {

                // Any Throwable, including one from startActivity. The caller is finished, since
                // no error window will appear.
                Log.e(TAG, ex + OnAnyThread.IT.getStack(ex));

                parent.finish();
            }
        }
    }

    public static String getErrorMessageForDisplay(final String exceptionString, final Activity activity) {

        // Layout: prefix, a space, the email notice, a blank line, then the exception text.
        return OnAnyThread.IT.getRes(R.string.anomaly_alert_prefix, activity) +
               " " +
                OnAnyThread.IT.getRes(R.string.anomaly_detected_with_email_address, activity) +
               "\n\n" +
               exceptionString;
    }

    /**
     * Used for fatal exceptions.
     *
     * @param exceptionString  description of the problem
     * @param activity         for getting resources
     * @return  message with a note about the shutdown
     */
    public static String getErrorMessageForDisplayBeforeShutdown(final String exceptionString, final Activity activity) {

        return getErrorMessageForDisplay(exceptionString, activity) +
               "\n\n" +
               "The quiz will shutdown after this message; the app may resume.";
    }


    /**
     * Shuts down the application, then finishes this activity and the caller.
     */
    View.OnClickListener shutdownButtonClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // Marks the shutdown first, so later shutdown calls from either method do
                    // nothing.
                    AndroidMainCompanion.shutdownOnUi();

                    finish();

                    if (callerActivity != null)   {
                        callerActivity.finish();
                    }
                }
            };

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnAnyThread.IT.setConfigurationDependents(newConfig, this);
    }

}
