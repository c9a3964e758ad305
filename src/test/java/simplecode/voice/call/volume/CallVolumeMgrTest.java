/*
 * Drives the app's main activity CallVolumeMgr and the ad text screen it opens, reading results
 * from text views and from the shadowed audio, package and connectivity services. enter types a
 * value, clicks the enter button and returns the status text, so the volume tests check both the
 * stream volume and the message. NoAudio makes the audio service lookup throw, to test the anomaly
 * path. The ad screen is opened from menu item 80 and built from the intent the main activity
 * started; whether its banner appears depends on the Play services package being installed and a
 * network being active.
 */
package simplecode.voice.call.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.android.ads.TextDisplayWithAdsActivity;
import com.dorvotia.android.std.displays.lib.DisplaysTest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallVolumeMgrTest {

    private CallVolumeMgr launch() {
        return Robolectric.setupActivity(CallVolumeMgr.class);
    }

    private static String enter(CallVolumeMgr a, String value) {
        ((TextView) a.findViewById(R.id.main_entry)).setText(value);
        a.findViewById(R.id.main_enter).performClick();
        // Returns the status the click produced, for the caller to match.
        return DisplaysTest.text(a, R.id.main_text1);
    }

    @Test
    public void mainScreenShowsVolumesVersionAndNotice() {
        CallVolumeMgr a = launch();
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        String status = DisplaysTest.text(a, R.id.main_text1);
        assertTrue(status, status.startsWith("Current voice call volume = " + am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                + "\n\nMaximum volume possible = " + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + "\n\nMinimum = 0"));
        assertEquals("Version 1.0 - " + a.getString(R.string.app_copyright), DisplaysTest.text(a, R.id.main_text3));
        assertEquals(a.getString(R.string.our_apps_option_notification), DisplaysTest.text(a, R.id.main_text4));
    }

    /**
     * Throws only for the audio service; every other lookup goes to the activity as usual.
     */
    public static class NoAudio extends CallVolumeMgr {
        @Override
        public Object getSystemService(String name) {
            if (AUDIO_SERVICE.equals(name)) {
                throw new IllegalStateException("no audio service");
            }
            return super.getSystemService(name);
        }
    }

    @Test
    public void withoutAudioManagerShowsAnomalyAndRefusesEntries() {
        NoAudio a = Robolectric.setupActivity(NoAudio.class);
        String status = DisplaysTest.text(a, R.id.main_text1);
        assertTrue(status, status.startsWith("Anomaly detected\njava.lang.IllegalStateException: no audio service"));
        assertTrue(status, status.contains("Contact support at support@help.example"));
        // Entries are refused too, and the anomaly text stays.
        assertTrue(enter(a, "1").contains("Anomaly detected"));
    }

    @Test
    public void enterSetsVolumeOrExplainsRefusal() {
        CallVolumeMgr a = launch();
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // One below the maximum, a value that is allowed.
        int wanted = max - 1;

        // The spaces around the number are trimmed, and after a success the entry field is
        // cleared.
        String status = enter(a, " " + wanted + " ");
        assertEquals(wanted, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertTrue(status, status.startsWith("Current voice call volume = " + wanted));
        assertEquals("", DisplaysTest.text(a, R.id.main_entry));

        // Blank, non-numeric, above-maximum and negative entries each leave the volume as it was
        // and end with their reason; 0, the minimum, is accepted.
        assertTrue(enter(a, "  ").endsWith("Setting not changed: no value entered"));
        assertTrue(enter(a, "loud").endsWith("Setting not changed: the value entered is not a number {loud}"));
        assertTrue(enter(a, "" + (max + 1)).endsWith("Setting not changed: the value entered is not permitted {" + (max + 1) + "}"));
        assertTrue(enter(a, "-1").endsWith("not permitted {-1}"));
        assertTrue(enter(a, "0").startsWith("Current voice call volume = 0"));
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    private TextDisplayWithAdsActivity openOurApps(CallVolumeMgr a) {
        // clickMenuItem returns true only when the menu handled the item.
        assertTrue(shadowOf(a).clickMenuItem(80));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TextDisplayWithAdsActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records started activities without running them, so the screen is built from
        // the recorded intent.
        return Robolectric.buildActivity(TextDisplayWithAdsActivity.class, started).setup().get();
    }

    @Test
    public void ourAppsShowsTextWithoutAdsWhenPlayServicesMissing() {
        CallVolumeMgr a = launch();
        TextDisplayWithAdsActivity ours = openOurApps(a);
        assertEquals(a.getTitle().toString(), ours.getTitle().toString());
        assertEquals("OUR APPS:", DisplaysTest.text(ours, R.id.text_with_ads_top_textview));
        assertEquals(a.getString(R.string.our_apps_short) + "\n\n" + a.getString(R.string.our_apps_please_note) + "\n",
                DisplaysTest.text(ours, R.id.text_with_ads_textview));
        // Robolectric has no Play services package by default, so no banner layout is added.
        assertEquals(null, ours.findViewById(R.id.text_with_ads_layout_at_bottom));

        // Back finishes the screen.
        ours.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ours.isFinishing());
    }

    @Test
    public void ourAppsShowsBannerOnlyWhenConnectedWithPlayServices() {
        CallVolumeMgr a = launch();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registering a package under this name makes Play services look installed.
        shadowOf(a.getPackageManager()).installPackage(gms);

        TextDisplayWithAdsActivity ours = openOurApps(a);
        // Idling the main looper lets the posted banner setup run before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bottom = (LinearLayout) ours.findViewById(R.id.text_with_ads_layout_at_bottom);
        assertNotNull(bottom);
        assertTrue(bottom.getChildAt(1) instanceof AdView);
        View scroll = (View) ours.findViewById(R.id.text_with_ads_textview).getParent();
        // Both the text's scroll view and the banner must have a height, so one does not cover the
        // other.
        assertTrue("text hidden by the banner", scroll.getHeight() > 0 && bottom.getChildAt(1).getHeight() > 0);
        assertEquals(a.getString(R.string.this_is_text_with_ads_tv_in_text_with_ads_layout), DisplaysTest.text((android.app.Activity) bottom.getContext(), R.id.text_with_ads_tv_ad));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly opened screen has no banner even though the package is
        // present.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(null, openOurApps(a).findViewById(R.id.text_with_ads_layout_at_bottom));
    }
}
