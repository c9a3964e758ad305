package com.dorvotia.android.std.displays.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvotia.android.lib.R;
import com.dorvotia.android.util.lib.OnAnyThread;

/**
 * A dialog that warns the user before a slow character size change is applied.
 */
public final class CharSizeChangeDisplayActivity extends Activity {

    /**
     * Set by display before the activity starts and read in onCreate; a second display call before
     * onCreate replaces it.
     */
    private static volatile String displayText = null;

    /**
     * Call the superclass and show the text with its button.
     *
     * @param   savedInstanceState  ignore
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain the views text and button, or the lookups below return null.
        setContentView(R.layout.text_with_button_layout1);

        final TextView tv = (TextView) findViewById(R.id.text);
        tv.setText(displayText);

        final Button button = (Button) findViewById(R.id.button);
        // Only this button applies the pending change; leaving by Back abandons it.
        button.setOnClickListener(charSizeDelayDialogOnClickListener);
    }

    /**
     * Start the activity after storing the text message.
     *
     * @param   parent                          activity from which the dialog was called
     * @param   textMessage                     text to be displayed
     */
    static void display(final Activity   parent,
                                 final String     textMessage) {

        // Stored before starting, so onCreate finds it.
        displayText = textMessage;

        final ComponentName component = new ComponentName(parent, CharSizeChangeDisplayActivity.class);
        final Intent intent = new Intent();
        intent.setComponent(component);
        parent.startActivity(intent);
    }

    /**
     * Enable the back button to do what is normally expected: return to the previous activity.
     * The pending character size change is abandoned.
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

                // Reopens the gate closed by CharSizeChangeFor1dot6plus.changeCharSize; without it
                // every later size change would be refused.
                CharSizeChangeFor1dot6plus.openGate();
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


    /**
     * Applies the pending character size change and closes this activity.
     */
    private final View.OnClickListener charSizeDelayDialogOnClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // Applies the size; the gate reopens only after the save thread has committed
                    // it.
                    CharSizeChangeFor1dot6plus.changeCharSize();
                    finish();
                }

            };


}
