package com.dorvotia.android.std.displays.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dorvotia.android.lib.R;
import com.dorvotia.android.util.lib.ExceptionHandlerForAndroid;
import com.dorvotia.android.util.lib.OnAnyThread;

import java.util.Date;

/**
 *
 * Code that must be accessed by both *DisplayActivities* and the main Activity for each Android App.
 * 
 * The preferences storage feature of this class requires *main* to be set.
 *
 */
public final class AndroidMainCompanion {

    // ---------------------------------------------------

    public static final int    MENU_ABOUT         = 90,
                               MENU_ABOUT_ICON_ID = android.R.drawable.ic_menu_info_details,
                               MENU_CHAR_LARGER         = 0,
                               MENU_CHAR_LARGER_ICON_ID = android.R.drawable.btn_plus,
                               MENU_CHAR_SMALLER         = 1,
                               MENU_CHAR_SMALLER_ICON_ID = android.R.drawable.btn_minus,
                               MENU_NEXT_TEXT_COLOR         = 6,
                               MENU_NEXT_TEXT_COLOR_ICON_ID = android.R.drawable.ic_menu_view,
                               MENU_INTRO = 8,
                               MENU_INTRO_ICON_ID = android.R.drawable.ic_menu_agenda,
                               MENU_OUR_APPS = 80,
                               MENU_OUR_APPS_ICON_ID = android.R.drawable.ic_menu_more,
                               MENU_SETTINGS         = 7,
                               MENU_SETTINGS_ICON_ID = android.R.drawable.ic_menu_preferences;

    /**
     * Menu titles; the settings and intro dialogs upper-case them with the current locale.
     */
    public static final String MENU_NAME_ABOUT        = "About",
                               MENU_NAME_BOOKMARK     = "Bookmark",
                               MENU_NAME_LARGER_TEXT  = "Larger Text",
                               MENU_NAME_SEARCH       = "Search Text",
                               MENU_NAME_PAGE_SCROLL  = "Page Scroll",
                               MENU_NAME_SEND         = "Send",
                               MENU_NAME_SETTINGS     = "Settings",
                               MENU_NAME_SMALLER_TEXT = "Smaller Text",
                               MENU_INTRO_NAME        = "Introduction",
                               MENU_NAME_OUR_APPS     =  "Our Apps";

    public static final String FRAGMENT_CAUSE    = "Cause: ",
                               FRAGMENT_CHARS    = "characters",
                               FRAGMENT_CHARS_READ = FRAGMENT_CHARS + " read before problem",
                               FRAGMENT_EMAIL_SUBJECT_PART_1  = "Written by app ",
                               FRAGMENT_EMAIL_SUBJECT_PART_2  = " on an Android device",
                               FRAGMENT_PROBLEM_AT_STARTUP    = "Problem detected during startup.",
                               FRAGMENT_SEARCH_IN_TEXT        = "SEARCH IN TEXT",
                               FRAGMENT_TEXT_LENGTH           = "Length of text",
                               FRAGMENT_TEXT_SIZE             = "Height of characters",
                               FRAGMENT_WRITE_US              = "Write us at ",
                               FRAMENT_SEARCHTEXTVIEW_NULL    = "*searchTextView* is null in method *updateSearchDialog*",
                               FRAGMENT_EMAIL_BODY_SEE_ATTACHMENT = "Consult the attached document.",
                               FRAGMENT_EMAIL_NO_TEXT             = "No text to send.";

    public static final String CHAR_SIZE_CHANGE_START_BUTTON_LABEL  = "Start",
                               DIALOG_TITLE_CHAR_SIZE_CHANGE        = "CHANGE CHARACTER SIZE",
                               DIALOG_TITLE_ANOMALY                 = "ANOMALY DETECTED",
                               unknown                          = "???";

    public static final boolean  EMAIL_ENABLED = true;

    public static final boolean  EMAIL_CONTENTS_ENABLED = false;

    public static final boolean  EMAIL_ALL_AND_CONTENTS_ENABLED = false;

    /**
     * Equal to MENU_INTRO (8), so onCreateDialog1 builds this dialog under the case MENU_INTRO.
     */
    public static final int INTRO_DIALOG_ID    =  MENU_INTRO;

    /**
     * Must differ from MENU_INTRO (8), since both are case labels of the same switch in
     * onCreateDialog1 and onPrepareDialog1.
     */
    public static final int SETTINGS_DIALOG_ID =  5;

    public static final int KW_UNDEF = -1;

    public static volatile int LINKIFY_LIMIT = 10000;

    public static final String UNDEF = "un-assigned";

    /**
     * Each step multiplies or divides by 1.5, e.g. 10 becomes 15, then 22.5 capped to 20.
     * CHAR_SIZE_UNKNOWN is below CHAR_SIZE_MIN, so it never counts as a valid size.
     */
    public static final float CHAR_SIZE_FACTOR  = 1.5f,
                              CHAR_SIZE_MAX     = 20.0f,
                              CHAR_SIZE_MIN     = 1.0f,
                              CHAR_SIZE_UNKNOWN = -1.0f;

    public static final String HMS  = "h:m:s",
                               HMSM = HMS     + ":mil",
                               HMS_LONG =  "heures:minutes:seconds",
                               HMSM_LONG = HMS_LONG + ":milliseconds";

    /**
     * Starts unknown: a first change gives -1 * 1.5 = -1.5 or -1 / 1.5, both clamped up to
     * CHAR_SIZE_MIN.
     */
    static volatile float charSizeFloat = CHAR_SIZE_UNKNOWN,
                          charSizeTemp  = CHAR_SIZE_UNKNOWN;

    private static final int aqua        = Color.rgb(51, 255, 204),
                             amberBright = Color.rgb(255, 204, 51),
                             amberLight  = Color.parseColor("#FFF28E"),
                             pink        = Color.parseColor("#FFBFEF");

    /**
     * Index into textColors; 1 is aqua.
     */
    private static       int currentTextColorIndex = 1; /* Start with the *aqua* text. */

    /**
     * Array order defines the "next" color; the last entry wraps back to index 0 (white).
     */
    private static       int[] textColors   = {Color.WHITE,
                                               aqua,
                                               amberBright,
                                               amberLight,
                                               pink},

                               highlightColors = {Color.BLUE,
                                                  Color.BLUE,
                                                  Color.BLUE,
                                                  Color.BLUE,
                                                  Color.BLUE};

    /**
     * Must be set before getPrefs, before saving a text color (starting false) and before any
     * character size change; those read it without a null check. The shutdown methods check it.
     */
    public static volatile Activity main = null;

    static volatile Object charSizeLock = null;  // When not null, prevents re-entry into changeCharSize

    private static String anomaly = ""; /* Changed only in the synchronized appendAnomaly, since appending to a String is not atomic. */

    /**
     * If true:  an anomaly has been recorded by {@link #appendAnomaly(String)}.
     */
    private static volatile boolean anomalyOccurred = false;

    /**
     * Set once and never reset here, so only the first shutdown call, from either shutdown method,
     * has an effect.
     */
    private static volatile boolean shutdownInProgress = false;

    /**
     * Makes the test and set of shutdownInProgress one step; volatile alone would let two callers
     * both pass the test.
     */
    private static final Object LOCK = new Object();

    /**
     * Name of the preferences file used by {@link #getPrefs()}; when null the default shared preferences are used.
     */
    public static volatile String prefsFilename = null;

    /**
     * Written to the main activity's own preferences (getPreferences), not to the file chosen by
     * getPrefs.
     */
    private static final String PREF_TEXT_COLOR_INDEX_KEY = "textColorIndex";

    /**
     * Differs from the key "textSize" used by CharSizeChangeFor1dot6plus, so the two classes store
     * their sizes separately.
     */
    public static final String PREF_TEXT_SIZE_KEY = "characterSize";

    /**
     * Only static members; no instances.
     */
    private AndroidMainCompanion() { }

    // ---------------------------------------------------

    /**
     * Shift the text color to the "next" one according to { textColors }, where order in an array determines next, and wrap to the 1st if reached end
     */
    public static void nextTextColor()  {

        // Wraps: from index 4 the call passes 5, and 5 % 5 = 0 selects white. The new index is
        // saved.
        setTextColorUsingIndex(currentTextColorIndex + 1, false);
    }

    /**
     * Set the text color using the given index into { textColors }.
     *
     * @param indexToBeUsed index into { textColors }; negative values are treated as 0, larger ones wrap
     * @param starting      if true the index is not written to the preferences
     */
    public static void setTextColorUsingIndex(final int    indexToBeUsed,
                                              final boolean starting) {

         // With an empty array nothing happens, not even setTextColor; the modulo below would
         // divide by zero.
         if (textColors.length != 0) {

            int safeNewIndex = indexToBeUsed;
            // Negative values are raised to 0 first, because Java's % keeps the sign: -1 % 5 is
            // -1, an invalid index.
            if (indexToBeUsed < 0) {
                safeNewIndex = 0;
            }

            // For example 7 % 5 = 2.
            safeNewIndex = safeNewIndex % textColors.length;

            // The preference is written only when the index changes.
            if (currentTextColorIndex != safeNewIndex) {

                currentTextColorIndex = safeNewIndex;

                if (!starting) {

                    // Reads main, which must be non-null here.
                    final SharedPreferences settings = AndroidMainCompanion.main.getPreferences(Activity.MODE_PRIVATE);

                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(PREF_TEXT_COLOR_INDEX_KEY, currentTextColorIndex);
                    // commit writes synchronously on the caller's thread.
                    editor.commit();

                }

            }

            // Applied even when the index is unchanged, so a restored color takes effect at
            // startup.
            setTextColor(textColors[safeNewIndex]);
        }
    }

    public static void setTextColor(final int newColor) {

        /*
         * Hook for applying the text color; does nothing here.
         */
    }

    /**
     * Restore the character size and the text color from the given preferences.
     * 
     * @param settings  from which the stored values are read
     */
    public static void restorePreferences( final SharedPreferences settings) {

        // A missing key gives CHAR_SIZE_UNKNOWN (-1).
        charSizeFloat = settings.getFloat(PREF_TEXT_SIZE_KEY, CHAR_SIZE_UNKNOWN);

        // Only sizes of at least CHAR_SIZE_MIN are applied; a stored value above CHAR_SIZE_MAX is
        // not clamped here.
        if (charSizeFloat >= CHAR_SIZE_MIN) {
            changeCharSize(charSizeFloat);
        }

        // The current index is the default, so a missing key keeps the current color; starting is
        // true so the value just read is not written back.
        setTextColorUsingIndex(settings.getInt(PREF_TEXT_COLOR_INDEX_KEY, currentTextColorIndex), true);
    }

    /**
     * Change (make larger or smaller) the character size, limited to { CHAR_SIZE_MIN } .. { CHAR_SIZE_MAX }.
     * 
     * The change is skipped while { charSizeLock } is set. The lock is removed under *finally*, so it cannot
     * remain set if an exception occurs.
     * 
     * @param   isMakeLarger    flag to signal which direction
     * @return  always true
     */
    public static boolean changeCharSize(final boolean isMakeLarger) {

        // Skipped while a change is running, including a re-entrant call on the same thread.
        if (charSizeLock == null) {

            try {

                charSizeLock = new Object();

                if (isMakeLarger) {
                    charSizeTemp = charSizeFloat * CHAR_SIZE_FACTOR;
                } else {
                    charSizeTemp = charSizeFloat / CHAR_SIZE_FACTOR;
                }

                if (charSizeTemp < CHAR_SIZE_MIN) {
                    charSizeTemp = CHAR_SIZE_MIN;
                }

                if (charSizeTemp > CHAR_SIZE_MAX) {
                    charSizeTemp = CHAR_SIZE_MAX;
                }

                // Goes to the private float overload, which stores the value and saves it on a
                // separate thread.
                changeCharSize(charSizeTemp);

            } finally {

                // Cleared here while the save thread may still be running; that thread clears it
                // again when done.
                charSizeLock = null;
            }
        }

        // True whether or not the change was skipped.
        return true;
    }

    /**
     * Set the character size to the given value.
     * 
     * A saved preference is used to store the value for the next startup.
     * 
     * @param textSizeTemp  to be applied; ignored if { CHAR_SIZE_UNKNOWN }
     */
    private static void changeCharSize(final float textSizeTemp) {

        /*                  
         * Save the new value so the text size will persist over sessions.
         */
        if (textSizeTemp != CHAR_SIZE_UNKNOWN) {

            // The in-memory size changes at once; the preference is written later by the save
            // thread.
            charSizeFloat = textSizeTemp;
            // Copied into a final local so the thread saves the value of this call, even if
            // charSizeFloat changes before it runs.
            final float textSizeFinal = charSizeFloat;

            final Thread saveCharSizeThread = new Thread("saveCharSize") {

                /**
                 * Save the character size into storage so it can be retrieved by {@link #restorePreferences(SharedPreferences)}.
                 */
                @Override
                public void run() {

                    // main is read when the thread runs and must still be non-null then.
                    final SharedPreferences settings = AndroidMainCompanion.main.getPreferences(Activity.MODE_PRIVATE);

                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putFloat(PREF_TEXT_SIZE_KEY, textSizeFinal);
                    editor.commit();

                    charSizeLock = null;
                }
            };
            // An exception in the save thread goes to this handler instead of the default one.
            saveCharSizeThread.setUncaughtExceptionHandler(ExceptionHandlerForAndroid.IT);
            saveCharSizeThread.start();

        }
    }

    /**
     * firstInitException must not be null; a null cause is printed as "null".
     */
    public static String getInitExceptionText(final Throwable firstInitException) {

        return new Date() + "\n\n" +
               FRAGMENT_PROBLEM_AT_STARTUP + "\n\n" +
               firstInitException + "\n\n" +
               FRAGMENT_CAUSE + firstInitException.getCause() + "\n\n" +
               OnAnyThread.IT.getRes(R.string.contact_support, main);
    }

    public static String getSettingsForDisplay() {

        final StringBuffer buf = new StringBuffer();
        buf.append("\nLINKIFY_LIMIT {" + LINKIFY_LIMIT + "} char.");

        return buf.toString();
    }

    /**
     * Returns null for every id other than SETTINGS_DIALOG_ID and MENU_INTRO, meaning no dialog.
     */
    public static AlertDialog onCreateDialog1(  final int      id,
                                                final Activity activity) {

        AlertDialog.Builder builder;
        AlertDialog alertDialog = null;

        switch(id) {

        case SETTINGS_DIALOG_ID:  {

            builder = new AlertDialog.Builder(activity);
            builder.setIcon(MENU_SETTINGS_ICON_ID);
            builder.setTitle(MENU_NAME_SETTINGS.toUpperCase(OnAnyThread.IT.getCurrentLocaleOrDefault(activity)));
            builder.setMessage(getSettingsForDisplay());
            builder.setCancelable(true);
            alertDialog = builder.create();

            break;
        }

        case MENU_INTRO: {

            builder = new AlertDialog.Builder(activity);
            builder.setIcon(MENU_INTRO_ICON_ID);
            builder.setTitle(MENU_INTRO_NAME.toUpperCase(OnAnyThread.IT.getCurrentLocaleOrDefault(activity)));
            builder.setMessage(LocalisedUniqueToEachAppUsingSameCode.ONE.introTextFromFile);
            builder.setCancelable(true);
            alertDialog = builder.create();
            break;
        }

        default: {
            /* Use default, which is no dialog at all. */
        }
        };

        return alertDialog;
    }

    /**
     * Update the settings dialog with the current settings; other dialogs are left unchanged.
     * 
     * @param id         dialog id
     * @param dialog     dialog to be updated
     * @param activity   unused
     */
    public static void onPrepareDialog1(final int      id,
                                        final Dialog   dialog,
                                        final Activity activity) {

        // The cast requires the settings dialog to be an AlertDialog, as onCreateDialog1 builds
        // it.
        AlertDialog alertDialog;

        switch(id) {

        case SETTINGS_DIALOG_ID: {
            alertDialog = (AlertDialog) dialog;
            // Refreshed on each showing, since LINKIFY_LIMIT is volatile and may have changed
            // since the dialog was created.
            alertDialog.setMessage(getSettingsForDisplay());
            break;
        }
        }
    }


    /**
     * Append a message to the recorded anomalies, separated by "; ", and flag that an anomaly occurred.
     * 
     * @param   alertText   message to append
     * @return  all recorded anomalies
     */
    public static synchronized String appendAnomaly(final String alertText) {

        // For example "a" then "b" gives "a; b"; the first message gets no separator.
        if ((anomaly.length()) > 0) {

            anomaly += "; " + alertText;

        } else {

            anomaly = alertText;
        }

        // Stays true; nothing here resets it.
        anomalyOccurred = true;

        return anomaly;
    }

    /**
     * This provides a standard way to convert and catch exceptions, rather than using *Integer.parseInt*, so that the method
     * can provide contents for a mechanism to display anomalies.
     * 
     * @param string    to convert
     * @return  integer that was converted, or 0 when that fails
     */
    public static int toInt(final String string) {

        // A return of 0 can mean the text "0" or a failure; only the recorded anomaly tells them
        // apart. A null string also fails to parse and is recorded.
        int result = 0; /* Default value */

        try {

            result = Integer.parseInt(string);

        } catch (final NumberFormatException  nfe) {

            final String anomalyMessage = "toInt: *Integer.parseInt(" + string + ")* raised " + nfe;

            appendAnomaly(anomalyMessage);
        }
        return result;
    }

    /**
     * This provides a standard way to convert and catch exceptions, rather than using *new Float*, so that the method
     * can provide contents for a mechanism to display anomalies.
     * 
     * @param   string  to convert
     * @return  float that was converted, or NaN when that fails
     */
    public static float toFloat(final String string) {

        // The string must not be null: Float(String) then throws NullPointerException, which is
        // not caught here.
        Float result = Float.NaN; /* Default value */

        try {

            result = new Float(string);

        } catch (final NumberFormatException  nfe) {

            final String anomalyMessage = "toFloat: *new Float(" + string + ")* raised " + nfe;
            appendAnomaly(anomalyMessage);
         }
        return result;
    }

    /**
     * Obtain color using a 6-character RGB string (0..F for each digit).
     * 
     * @param   colorString format has six characters "RRGGBB", where R is 0-F, G is 0-F, B is 0-F.
     * @return  color corresponding to description
     */
    public static int RGBColor(final String colorString) {

        // For example "33FFCC" becomes "#33FFCC". Text that parseColor cannot read throws
        // IllegalArgumentException, which is not caught here.
        return Color.parseColor("#" + colorString);
    }

    /**
     * Obtain an <i>android.graphics.Color</i> value using a color name, or an RGB string as for {@link #RGBColor}.
     * 
     * @param   string  color name or RGB string
     * @return  color corresponding to description; WHITE if null or empty.
     */
    public static int toColor(final String string) {

        int outColor = Color.WHITE; /* Default when unknown */

        if ((string == null) ||
            (string.length() == 0)) {
            return outColor;
        }

        // Names match ignoring case; "pink" gives this class's own pink. Any other text is parsed
        // as RGB and throws if it is not a valid color.
        if        (string.equalsIgnoreCase("black"))  {  outColor = Color.BLACK;
                                 } else if (string.equalsIgnoreCase("blue"))  {  outColor = Color.BLUE;
                                 } else if (string.equalsIgnoreCase("cyan"))  {  outColor = Color.CYAN;
                                 } else if (string.equalsIgnoreCase("darkGray"))  {  outColor = Color.DKGRAY;
                                 } else if (string.equalsIgnoreCase("gray"))  {  outColor = Color.GRAY;
                                 } else if (string.equalsIgnoreCase("green"))  {  outColor = Color.GREEN;
                                 } else if (string.equalsIgnoreCase("lightGray"))  { outColor = Color.LTGRAY;
                                 } else if (string.equalsIgnoreCase("magenta"))  {outColor = Color.MAGENTA;
                                 } else if (string.equalsIgnoreCase("pink"))  {  outColor = pink;
                                 } else if (string.equalsIgnoreCase("red"))  {   outColor = Color.RED;
                                 } else if (string.equalsIgnoreCase("white"))  { outColor = Color.WHITE;
                                 } else if (string.equalsIgnoreCase("yellow"))  {outColor = Color.YELLOW;
                                 } else /* RGB format */                        { outColor = RGBColor(string);
                                 }

        return outColor;
    }

    /**
     * Shut down the application from a background thread, showing a short toast.
     */
    public static void shutdownOnBg() {

        // Test and set under LOCK, shared with shutdownOnUi, so only one shutdown proceeds.
        synchronized(LOCK) {
             if (shutdownInProgress) {
                 return;
             } else {
                 shutdownInProgress = true;
             }
        }

        // With main null the flag is still set, so later shutdown calls also do nothing.
        if (main != null) {

            // The application context stays valid after main is finished, while the toast is still
            // showing.
            final Context context = main.getApplicationContext();

            // The toast and finish must run on the UI thread, since this method is for background
            // threads.
            main.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Shutting down...", Toast.LENGTH_SHORT).show();
                            main.finish();
                        }
                    }
            );
        }
    }

    /**
     * Shut down the application from the Ui thread; only the first call has an effect.
     */
    public static void shutdownOnUi() {

        // Shares LOCK and the flag with shutdownOnBg.
        synchronized(LOCK) {

            if (shutdownInProgress) {
                return;

            } else {

                shutdownInProgress = true;
            }
        }

        if (main != null) {

            // Called directly, so the caller must be on the UI thread.
            main.finish();
        }
    }

    /**
     * main must be non-null for both branches.
     */
    public static SharedPreferences getPrefs() {

        SharedPreferences prefs;

        if (prefsFilename != null) {
            prefs = main.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(main);
        }
        return prefs;
    }

}
