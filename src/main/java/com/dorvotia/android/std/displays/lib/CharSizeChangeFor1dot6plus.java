package com.dorvotia.android.std.displays.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Code that handles the *Menu | Larger* and *Menu | Smaller* options.
 * 
 * For long texts the change of the character size may take a while, so the user is notified before it is applied.
 *
 */
public final class CharSizeChangeFor1dot6plus  {

    /**
     * Differs from the key "characterSize" in AndroidMainCompanion, so this size is stored
     * separately.
     */
    private static final String PREF_CHAR_SIZE_KEY = "textSize";

    public static final float    CHAR_SIZE_UNKNOWN = -1.0f,
                                 CHAR_SIZE_MIN     =  1.0f;

    /**
     * Texts of at least 100000 characters get a notice before the change is applied.
     */
    public static final int      MENU_CHAR_SIZE_LARGER_ID = 71,
                                 MENU_CHAR_SIZE_SMALLER_ID       = 70,
                                 MENU_CHAR_SIZE_LARGER_ICON_ID   = android.R.drawable.btn_plus,
                                 MENU_CHAR_SIZE_SMALLER_ICON_ID  = android.R.drawable.btn_minus,
                                 textLengthLimitForCharSizeDelayInt = 100000;

    public static final String   MENU_CHAR_SIZE_SMALLER_NAME = "Smaller",
                                 MENU_CHAR_SIZE_LARGER_NAME  = "Larger";

    private static final float   CHAR_SIZE_FACTOR = 1.5f;

    /**
     * Closed when a change is accepted; reopened after saving, on Back in the notice, or when the
     * new size is too small.
     */
    private static volatile boolean charSizeLocked = false;

    /**
     * Kept between the request and the button press in CharSizeChangeDisplayActivity.
     */
    private static volatile float newSize = CHAR_SIZE_UNKNOWN;

    private static volatile TextView                    tvForChangeCharSize             = null;

    private static volatile SharedPreferences           settingsForChangeCharSize       = null;

    private static volatile Thread.UncaughtExceptionHandler uncaughtExceptionHandlerForChangeCharSize      = null;

    // ---------------------------------------------------

    public static float restorePreferences( final SharedPreferences settings,
                                                final TextView          textView) {

        // Returns the raw stored value, CHAR_SIZE_UNKNOWN if absent, even when it is not applied.
        float charSizeFloat = settings.getFloat(PREF_CHAR_SIZE_KEY, CHAR_SIZE_UNKNOWN);

        if ((charSizeFloat >= CHAR_SIZE_MIN) &&
             (textView      != null)) {
                    textView.setTextSize(charSizeFloat);
        }

        return charSizeFloat;
    }

    /**
     * Make the character size of the text view larger or smaller by { CHAR_SIZE_FACTOR }.
     * 
     * While a change is in progress further requests are ignored.
     * 
     * @param   isMakeLarger if true the new size is made larger, else smaller
     * @return  false if the view or activity is missing or a change is in progress, else true
     */
    public static boolean changeCharSize( final boolean                          isMakeLarger,
                                                final TextView                         tvParm,
                                                final SharedPreferences                preferencesForChangeCharSize,
                                                final Thread.UncaughtExceptionHandler  uncaughtExceptionHandler,
                                                final Activity                         activityParm) {

        boolean accepted = false;

        if ((tvParm  == null)  ||
            (activityParm == null)  ||
            (charSizeLocked)) {

            /*
             * Nothing to do: missing view or activity, or a change is in progress.
             */
        } else {

            // Closed before the notice can be shown, so requests made while it is open are
            // refused.
            charSizeLocked = true;

            // getTextSize returns pixels while setTextSize(float) takes scaled pixels. For example
            // 30 px at scaledDensity 2 is 15 sp; larger gives 22.5 sp.
            final float scaledDensity = activityParm.getResources().getDisplayMetrics().scaledDensity;

            tvForChangeCharSize             = tvParm;
            settingsForChangeCharSize       = preferencesForChangeCharSize;
            uncaughtExceptionHandlerForChangeCharSize      = uncaughtExceptionHandler;

            if (isMakeLarger) {

                newSize = pixelsToScaledPixels(tvParm.getTextSize(), scaledDensity) * CHAR_SIZE_FACTOR;

            } else {

                newSize = pixelsToScaledPixels(tvParm.getTextSize(), scaledDensity) / CHAR_SIZE_FACTOR;
            }

            // A size below 1 sp is dropped and the gate reopened at once; no upper limit applies
            // here.
            if (newSize < CHAR_SIZE_MIN) {

                openGate();

            } else {



                notifyUserForCharSizeChangeDelay(activityParm);
            }

            // True in every branch that was not refused.
            accepted = true;
        }

        return accepted;
    }

    static float pixelsToScaledPixels (final float pixels,
                                        final float scale) {

        return pixels / scale;
    }

    /**
     * Uses the view stored by the public changeCharSize, which must have run first; it touches the
     * view, so it must run on the UI thread.
     */
    static void changeCharSize() {

        tvForChangeCharSize.setTextSize(newSize);

        final float textSizeFinal = newSize;

        // Local copies, so the thread uses this call's values even if the static fields change.
        final SharedPreferences settingsForChangeCharSizeFinal = settingsForChangeCharSize;

        final Thread saveCharSizeThread = new Thread("saveCharSize") {

            /**
             * Save the new character size under the key {@value PREF_CHAR_SIZE_KEY}, then allow further changes.
             */
            @Override
            public void run() {

                // An exception before openGate leaves the gate closed.
                final SharedPreferences.Editor editor = settingsForChangeCharSizeFinal.edit();
                editor.putFloat(PREF_CHAR_SIZE_KEY, textSizeFinal);
                editor.commit();

                openGate();
            }
        };

        // A null handler leaves the thread group's default handling.
        saveCharSizeThread.setUncaughtExceptionHandler(uncaughtExceptionHandlerForChangeCharSize);

        saveCharSizeThread.start();
    }

    static void openGate() {
        charSizeLocked = false;
    }

    /**
     * Apply the change at once for short texts; for long texts first show a notice to the user.
     * 
     * @param   activity  from which the notice is started
     */
    private static void notifyUserForCharSizeChangeDelay(final Activity activity) {

        /*
         * Texts shorter than { textLengthLimitForCharSizeDelayInt } characters change in character size
         * without a noticeable delay, so the notice is skipped.
         */
        final CharSequence text = tvForChangeCharSize.getText();

        // With null text the size is neither changed nor announced, and the gate stays closed.
        if (text != null) {

            // For example 99999 characters are applied at once; 100000 show the notice first.
            if (text.length() < textLengthLimitForCharSizeDelayInt) {

                 changeCharSize();

            } else {

                final String introText =  "Due to the length of the text, changing the character size will take a few seconds to complete. " +
                                          "Please press *OK* and wait until the text size changes. " +
                                          "\n\n" +
                                          "User action before completion may cause an *Activity...is not responding* alert. " +
                                          "If this happens, please select *Wait* at the alert and wait until the text size changes.";

                // The gate stays closed until the user presses the button or Back.
                CharSizeChangeDisplayActivity.display(activity, introText);
            }
        }
    }
}
