/*
 * Tests AndroidMainCompanion's static helpers and the LocalisedUniqueToEachAppUsingSameCode
 * singleton against an activity built by Robolectric. Each test first stores that activity in
 * AndroidMainCompanion.main, through which the companion reaches preferences, dialogs and
 * shutdown. The companion keeps its state in static fields, so tests put back the values they
 * change, such as LINKIFY_LIMIT and prefsFilename. They also use DisplaysTest's helpers to wait
 * for save threads and to reset the once-only shutdown flag.
 */
package com.dorvotia.android.std.displays.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvotia.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import simplecode.voice.call.volume.CallVolumeMgr;

@RunWith(RobolectricTestRunner.class)
public class CompanionTest {

    /**
     * Builds a fresh activity and installs it as the companion's main activity, which its
     * preference and dialog calls use.
     */
    private static Activity main() {
        Activity main = Robolectric.setupActivity(CallVolumeMgr.class);
        AndroidMainCompanion.main = main;
        return main;
    }

    private static String message(AlertDialog dialog) {
        // The dialog's views exist only once it is shown, so the message view is looked up after
        // show.
        dialog.show();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void charSizeIsClampedSavedAndRestored() throws Exception {
        SharedPreferences prefs = main().getPreferences(Activity.MODE_PRIVATE);
        // Storing the unknown marker makes restorePreferences start from an unset size.
        prefs.edit().putFloat(AndroidMainCompanion.PREF_TEXT_SIZE_KEY, AndroidMainCompanion.CHAR_SIZE_UNKNOWN).commit();
        AndroidMainCompanion.restorePreferences(prefs);

        assertTrue(AndroidMainCompanion.changeCharSize(false));
        // From that state one decrease settles on 1.
        assertEquals(1f, AndroidMainCompanion.charSizeFloat, 0f);
        // One press at a time: each save is committed before the next change.
        for (int i = 0; i < 10; i++) {
            DisplaysTest.joinThreads("saveCharSize");
            AndroidMainCompanion.changeCharSize(true);
        }
        // Each press scales the size by 1.5, as the later decrease shows, so ten presses from 1
        // would pass 20. The value stops at 20 and is saved under "characterSize".
        assertEquals(20f, AndroidMainCompanion.charSizeFloat, 0f);
        DisplaysTest.joinThreads("saveCharSize");
        assertEquals(20f, prefs.getFloat("characterSize", -1f), 0f);

        AndroidMainCompanion.changeCharSize(false);
        DisplaysTest.joinThreads("saveCharSize");
        // Overwriting the in-memory size proves that restoring reads back the saved 20 / 1.5 ≈
        // 13.33.
        AndroidMainCompanion.charSizeFloat = 5f;
        AndroidMainCompanion.restorePreferences(prefs);
        assertEquals(20f / 1.5f, AndroidMainCompanion.charSizeFloat, 0.001f);
    }

    @Test
    public void textColorIndexWrapsAndIsSaved() {
        SharedPreferences prefs = main().getPreferences(Activity.MODE_PRIVATE);
        AndroidMainCompanion.setTextColorUsingIndex(4, false);
        assertEquals(4, prefs.getInt("textColorIndex", -1));
        // From index 4 the next colour wraps to 0.
        AndroidMainCompanion.nextTextColor();
        assertEquals(0, prefs.getInt("textColorIndex", -1));
        // 7 wraps to 2, which is 7 mod 5, but a negative index is not wrapped and becomes 0.
        AndroidMainCompanion.setTextColorUsingIndex(7, false);
        assertEquals(2, prefs.getInt("textColorIndex", -1));
        AndroidMainCompanion.setTextColorUsingIndex(-3, false);
        assertEquals(0, prefs.getInt("textColorIndex", -1));

        // Restoring applies the saved index without writing it again.
        prefs.edit().putInt("textColorIndex", 3).commit();
        AndroidMainCompanion.restorePreferences(prefs);
        // Removing the key leaves only the in-memory index 3, so the next colour must write 4 from
        // it.
        prefs.edit().remove("textColorIndex").commit();
        AndroidMainCompanion.nextTextColor();
        assertEquals(4, prefs.getInt("textColorIndex", -1));
    }

    @Test
    public void settingsAndIntroDialogs() {
        Activity main = main();
        AlertDialog settings = AndroidMainCompanion.onCreateDialog1(AndroidMainCompanion.SETTINGS_DIALOG_ID, main);
        assertEquals("\nLINKIFY_LIMIT {10000} char.", message(settings));
        AndroidMainCompanion.LINKIFY_LIMIT = 500;
        // onPrepareDialog1 rebuilds the message from the current LINKIFY_LIMIT, and the static is
        // put back to 10000 afterwards.
        AndroidMainCompanion.onPrepareDialog1(AndroidMainCompanion.SETTINGS_DIALOG_ID, settings, main);
        assertEquals("\nLINKIFY_LIMIT {500} char.", message(settings));
        AndroidMainCompanion.LINKIFY_LIMIT = 10000;

        // The intro dialog shows the singleton's introTextFromFile, and an unknown id such as 99
        // yields no dialog.
        LocalisedUniqueToEachAppUsingSameCode.ONE.introTextFromFile = "Welcome";
        assertEquals("Welcome", message(AndroidMainCompanion.onCreateDialog1(AndroidMainCompanion.MENU_INTRO, main)));
        assertNull(AndroidMainCompanion.onCreateDialog1(99, main));
    }

    @Test
    public void conversionsRecordTheirFailuresAsAnomalies() {
        // The anomaly log is static and keeps growing across tests, so checks look only at its end
        // or at contained text. Entries are joined with "; ".
        assertTrue(AndroidMainCompanion.appendAnomaly("first").endsWith("first"));
        assertTrue(AndroidMainCompanion.appendAnomaly("second").endsWith("first; second"));

        assertEquals(42, AndroidMainCompanion.toInt("42"));
        // A failed conversion returns 0 for int and NaN for float, and adds an anomaly naming the
        // call and the exception.
        assertEquals(0, AndroidMainCompanion.toInt("forty"));
        assertEquals(2.5f, AndroidMainCompanion.toFloat("2.5"), 0f);
        assertTrue(Float.isNaN(AndroidMainCompanion.toFloat("half")));
        String all = AndroidMainCompanion.appendAnomaly("end");
        assertTrue(all, all.contains("toInt: *Integer.parseInt(forty)* raised java.lang.NumberFormatException"));
        assertTrue(all, all.contains("toFloat: *new Float(half)* raised java.lang.NumberFormatException"));

        // Colour names ignore case, "pink" has its own value, six hex digits are read as RGB, and
        // an empty string gives white.
        assertEquals(Color.RED, AndroidMainCompanion.toColor("Red"));
        assertEquals(Color.LTGRAY, AndroidMainCompanion.toColor("lightGray"));
        assertEquals(Color.parseColor("#FFBFEF"), AndroidMainCompanion.toColor("pink"));
        assertEquals(Color.rgb(0x33, 0xFF, 0xCC), AndroidMainCompanion.toColor("33FFCC"));
        assertEquals(Color.WHITE, AndroidMainCompanion.toColor(""));
        assertEquals(Color.rgb(1, 2, 3), AndroidMainCompanion.RGBColor("010203"));
    }

    @Test
    public void shutdownOnBgFinishesMainOnceAndPrefsFollowTheFileName() throws Exception {
        DisplaysTest.allowShutdown();
        Activity main = main();

        // The startup text holds the exception, its cause and the support string, separated by
        // blank lines.
        String init = AndroidMainCompanion.getInitExceptionText(new IllegalStateException("no db", new Error("disk")));
        assertTrue(init.contains("Problem detected during startup.\n\njava.lang.IllegalStateException: no db\n\nCause: java.lang.Error: disk\n\n"
                + main.getString(R.string.contact_support)));

        // With prefsFilename null the default shared preferences are used, and a name switches to
        // that private file.
        AndroidMainCompanion.getPrefs().edit().putInt("k", 1).commit();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("k", 0));
        AndroidMainCompanion.prefsFilename = "own";
        AndroidMainCompanion.getPrefs().edit().putInt("k", 2).commit();
        assertEquals(2, main.getSharedPreferences("own", Context.MODE_PRIVATE).getInt("k", 0));
        AndroidMainCompanion.prefsFilename = null;

        // The shutdown is posted to the main looper, so it runs only when the looper is idled.
        AndroidMainCompanion.shutdownOnBg();
        ShadowLooper.idleMainLooper();
        assertEquals("Shutting down...", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Activity other = main();
        // The first shutdown has already run, so these later calls leave the new main activity
        // alone.
        AndroidMainCompanion.shutdownOnUi();
        AndroidMainCompanion.shutdownOnBg();
        ShadowLooper.idleMainLooper();
        assertFalse(other.isFinishing());
    }

    @Test
    public void localisedTextsFromXmlProperties() {
        LocalisedUniqueToEachAppUsingSameCode texts = LocalisedUniqueToEachAppUsingSameCode.ONE;
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>";
        // setAll parses the XML properties format, DOCTYPE included.
        texts.setAll(head + "<entry key=\"intro_text\">Welcome</entry><entry key=\"qversion\">2.1</entry>"
                + "<entry key=\"qcopyright\">2026 the authors</entry><entry key=\"size\">14.5</entry>"
                + "<entry key=\"count\">3</entry><entry key=\"titleColor\">green</entry></properties>");
        assertTrue(texts.textsLoaded);
        assertEquals("Welcome", texts.introTextFromFile);
        assertEquals("2.1", texts.qVersion);
        assertEquals("2026 the authors", texts.qcopyright);

        texts.setAll(head + "<entry key=\"qdisclaimer\">No warranty.</entry></properties>");
        // A second load keeps the earlier keys and appends the disclaimer to the intro after a
        // blank line.
        assertEquals("Welcome\n\nNo warranty.", texts.introTextFromFile);
        assertEquals("2.1", texts.qVersion);

        assertEquals(14.5f, texts.getFloat("size"), 0f);
        assertEquals(9f, texts.getFloat("absent", 9f), 0f);
        assertEquals(3, texts.getInt("count"));
        assertEquals(7, texts.getInt("absent", 7));
        // A missing string key comes back as the key itself.
        assertEquals("absent", texts.get("absent"));
        // getColor reads the key with "Color" appended, here "titleColor".
        assertEquals(Color.GREEN, texts.getColor("title"));
        assertEquals(-3355444, texts.getColor("absent"));
        assertEquals(Color.BLUE, texts.getColor("absent", Color.BLUE));
        assertEquals(Color.YELLOW, texts.getColor("absent", "yellow"));

        // Truncated XML clears textsLoaded.
        texts.setAll("<properties><entry key=");
        assertFalse(texts.textsLoaded);
    }
}
