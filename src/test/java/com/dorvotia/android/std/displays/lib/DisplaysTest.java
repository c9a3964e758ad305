/*
 * Tests the library's display activities by having a caller activity start each one, building the
 * started activity from its intent and checking its text, size, links and finish behaviour. The
 * started helper takes the next intent recorded by the caller's shadow, checks its target class
 * and runs the activity through setup. Text sizes are compared in sp by dividing the pixel size by
 * scaledDensity. Save threads and the once-only shutdown flag are handled by joinThreads and
 * allowShutdown, which CompanionTest also uses.
 */
package com.dorvotia.android.std.displays.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorvotia.android.lib.R;
import com.dorvotia.android.util.lib.OnAnyThread;
import com.dorvotia.android.util.lib.OnBgThread;
import com.dorvotia.android.util.lib.OnUiThread;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import simplecode.voice.call.volume.CallVolumeMgr;

@RunWith(RobolectricTestRunner.class)
public class DisplaysTest {

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /** The activity that the caller's show started, built from its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity caller, Class<T> type) {
        // Each call takes one recorded intent, so a test calls this once per show, in the same
        // order.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent hands the new activity the extras that show put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static float sp(Activity a, int id) {
        return sp((TextView) a.findViewById(id));
    }

    /** AndroidMainCompanion honours only the first shutdown of the process; a test that checks it starts afresh. */
    static void allowShutdown() throws Exception {
        // The flag is private and static, so reflection resets it to false.
        Field flag = AndroidMainCompanion.class.getDeclaredField("shutdownInProgress");
        flag.setAccessible(true);
        flag.set(null, false);
    }

    /** Waits for the library's save threads, which reopen their gates when done. */
    public static void joinThreads(String name) throws InterruptedException {
        // Joins every live thread with the given name for up to 5 s each, so a save finishes
        // before the next step reads or changes the size. If no such thread exists, it returns at
        // once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (name.equals(t.getName())) {
                t.join(5000);
            }
        }
    }

    @Test
    public void textDisplayShowsTextTitleSizeAndLinks() {
        Activity caller = Robolectric.setupActivity(CallVolumeMgr.class);
        TextDisplayActivity.show(caller, "See https://www.example.com", 18f, "Help");
        TextDisplayActivity shown = started(caller, TextDisplayActivity.class);
        assertEquals("See https://www.example.com", text(shown, R.id.std_text_tv));
        assertEquals("Help", shown.getTitle().toString());
        assertEquals(18f, sp(shown, R.id.std_text_tv), 0.01f);
        // The address in the text must be linked as one URL span.
        assertEquals(1, ((TextView) shown.findViewById(R.id.std_text_tv)).getUrls().length);
        // The back key finishes the display.
        shown.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(shown.isFinishing());

        // The short form keeps the last size; a size under 10 is ignored.
        TextDisplayActivity.show(caller, "again", "Help");
        assertEquals(18f, sp(started(caller, TextDisplayActivity.class), R.id.std_text_tv), 0.01f);
        TextDisplayActivity.show(caller, "tiny", 8f, "Help");
        TextDisplayActivity small = started(caller, TextDisplayActivity.class);
        // Checks only that the size differs from 8, whatever size is kept instead.
        assertTrue(sp(small, R.id.std_text_tv) != 8f);
    }

    @Test
    public void aboutDisplayShowsCallersText() {
        Activity caller = Robolectric.setupActivity(CallVolumeMgr.class);
        AboutDisplayActivity.show(caller, "About this app: support@help.example");
        AboutDisplayActivity about = started(caller, AboutDisplayActivity.class);
        assertEquals("About this app: support@help.example", text(about, R.id.std_text_tv));
        // The e-mail address is linked as a mailto URL.
        assertEquals("mailto:support@help.example", ((TextView) about.findViewById(R.id.std_text_tv)).getUrls()[0].getURL());
        about.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(about.isFinishing());
    }

    @Test
    public void settingsDisplayShowsTextWithSavedSize() {
        Activity caller = Robolectric.setupActivity(CallVolumeMgr.class);
        // The saved size lives under "textSize" in a preferences file named after the activity
        // class.
        caller.getSharedPreferences(SettingsDisplayActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putFloat("textSize", 27f).commit();
        SettingsDisplayActivity.show(caller, "Settings: none yet");
        SettingsDisplayActivity settings = started(caller, SettingsDisplayActivity.class);
        assertEquals("Settings: none yet", text(settings, R.id.std_text_tv));
        assertEquals(27f, sp(settings, R.id.std_text_tv), 0.01f);

        // Started without show, and so without a text extra, the activity shows an anomaly message
        // instead.
        SettingsDisplayActivity bare = Robolectric.setupActivity(SettingsDisplayActivity.class);
        assertEquals("Anomaly: no text given for settings.", text(bare, R.id.std_text_tv));
    }

    @Test
    public void ourAppsDisplayShowsNoticeAndFollowsOrientation() {
        Activity caller = Robolectric.setupActivity(CallVolumeMgr.class);
        OurAppsDisplayActivity.show(caller);
        OurAppsDisplayActivity ours = started(caller, OurAppsDisplayActivity.class);
        assertEquals("OUR APPS\n\n" + caller.getString(R.string.our_apps_short) + "\n\n"
                + caller.getString(R.string.our_apps_please_note) + "\n", text(ours, R.id.std_text_tv));

        Configuration landscape = new Configuration(ours.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling onConfigurationChanged updates currentOrientation. With UNDEFINED,
        // inferCurrentOrientation falls back to the resources' configuration.
        ours.onConfigurationChanged(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, ours.currentOrientation);
        assertEquals(ours.getResources().getConfiguration().orientation,
                ours.inferCurrentOrientation(Configuration.ORIENTATION_UNDEFINED, ours));
    }

    /**
     * Every startActivity call throws ActivityNotFoundException, so show's failure path can be
     * checked.
     */
    public static class Refusing extends Activity {
        @Override
        public void startActivity(Intent intent) {
            throw new ActivityNotFoundException("refused");
        }
    }

    @Test
    public void errorDisplayShowsMessageAndShutsDownOnce() throws Exception {
        // This test needs a shutdown of its own, so the flag is reset first.
        allowShutdown();

        Activity main = Robolectric.setupActivity(CallVolumeMgr.class);
        AndroidMainCompanion.main = main;
        Activity caller = Robolectric.setupActivity(CallVolumeMgr.class);
        String message = ErrorDisplayActivity.getErrorMessageForDisplay("java.io.IOException: boom", caller);
        assertEquals(caller.getString(R.string.anomaly_alert_prefix) + " "
                + caller.getString(R.string.anomaly_detected_with_email_address) + "\n\njava.io.IOException: boom", message);

        ErrorDisplayActivity.show(message, caller);
        ErrorDisplayActivity error = started(caller, ErrorDisplayActivity.class);
        assertEquals(message, text(error, R.id.text_error_display));
        // The shutdown button finishes the error screen, its caller and the companion's main
        // activity.
        error.findViewById(R.id.shutdown_button_error_display).performClick();
        assertTrue(error.isFinishing());
        assertTrue(caller.isFinishing());
        assertTrue(main.isFinishing());

        // The other routes reach the same screen, with the shutdown note; only the first shutdown counts.
        Activity second = Robolectric.setupActivity(CallVolumeMgr.class);
        AndroidMainCompanion.main = second;
        OnUiThread.abendOnUi("first", second);
        assertTrue(text(started(second, ErrorDisplayActivity.class), R.id.text_error_display)
                .endsWith("first\n\nThe quiz will shutdown after this message; the app may resume."));
        OnAnyThread.abend("second", second);
        assertTrue(text(started(second, ErrorDisplayActivity.class), R.id.text_error_display).contains("second"));
        // The background route posts to the main looper, so the looper is idled before the intent
        // is read.
        OnBgThread.abendOnBg("third", second);
        ShadowLooper.idleMainLooper();
        ErrorDisplayActivity last = started(second, ErrorDisplayActivity.class);
        assertTrue(text(last, R.id.text_error_display).contains("third"));
        last.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(last.isFinishing());
        assertTrue(second.isFinishing());

        Activity refusing = Robolectric.setupActivity(Refusing.class);
        // When the error screen cannot start, the caller is finished instead.
        ErrorDisplayActivity.show("cannot start", refusing);
        assertTrue(refusing.isFinishing());
    }

    @Test
    public void charSizeChangesAtOnceForShortTextAndAfterNoticeForLongText() throws Exception {
        Activity caller = Robolectric.setupActivity(CallVolumeMgr.class);
        SharedPreferences prefs = caller.getPreferences(Context.MODE_PRIVATE);
        TextView tv = new TextView(caller);
        tv.setTextSize(20f);
        tv.setText("short");

        // A null TextView or a null activity makes the change refuse and return false.
        assertFalse(CharSizeChangeFor1dot6plus.changeCharSize(true, null, prefs, null, caller));
        assertFalse(CharSizeChangeFor1dot6plus.changeCharSize(true, tv, prefs, null, null));
        assertTrue(CharSizeChangeFor1dot6plus.changeCharSize(true, tv, prefs, null, caller));
        // Short text changes at once, 20 × 1.5 = 30 sp. The save runs on a "saveCharSize" thread,
        // hence the join.
        assertEquals(30f, sp(tv), 0.01f);
        joinThreads("saveCharSize");
        assertEquals(30f, prefs.getFloat("textSize", -1f), 0.01f);
        TextView restored = new TextView(caller);
        // Restoring returns the saved size and also applies it to the given view.
        assertEquals(30f, CharSizeChangeFor1dot6plus.restorePreferences(prefs, restored), 0.01f);
        assertEquals(30f, sp(restored), 0.01f);

        // Text as long as the limit delays the change behind a notice. It is all NUL characters,
        // since only the length matters.
        tv.setText(new String(new char[CharSizeChangeFor1dot6plus.textLengthLimitForCharSizeDelayInt]));
        assertTrue(CharSizeChangeFor1dot6plus.changeCharSize(false, tv, prefs, null, caller));
        CharSizeChangeDisplayActivity notice = started(caller, CharSizeChangeDisplayActivity.class);
        assertTrue(text(notice, R.id.text).startsWith("Due to the length of the text"));
        // While a notice is pending, a further change is refused.
        assertFalse("refused while pending", CharSizeChangeFor1dot6plus.changeCharSize(false, tv, prefs, null, caller));
        notice.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(notice.isFinishing());
        // Leaving the notice with back cancels the change, so the size stays 30.
        assertEquals(30f, sp(tv), 0.01f);

        assertTrue(CharSizeChangeFor1dot6plus.changeCharSize(false, tv, prefs, null, caller));
        notice = started(caller, CharSizeChangeDisplayActivity.class);
        // The notice button applies the change, 30 / 1.5 = 20, which is then saved.
        notice.findViewById(R.id.button).performClick();
        assertTrue(notice.isFinishing());
        assertEquals(20f, sp(tv), 0.01f);
        joinThreads("saveCharSize");
        assertEquals(20f, prefs.getFloat("textSize", -1f), 0.01f);
    }

    public static float sp(TextView tv) {
        // getTextSize is in pixels, so dividing by scaledDensity gives sp.
        return tv.getTextSize() / tv.getResources().getDisplayMetrics().scaledDensity;
    }
}
