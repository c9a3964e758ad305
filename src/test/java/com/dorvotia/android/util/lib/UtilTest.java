/*
 * Checks the static and shared helpers of OnAnyThread, OnBgThread, Installation and C under
 * Robolectric, mostly as pairs of input and expected text or number. Formatting, time, base
 * conversion and max-index tests need no activity; tests that use resources, files, settings or
 * system services start the app's CallVolumeMgr through activity(). The shared OnAnyThread.IT
 * holds state such as currentOrientation, which setConfigurationDependents writes and the
 * orientation test reads back. Licence results and the installation id are kept in the app's
 * files, so those tests check round trips of write then read.
 */
package com.dorvotia.android.util.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simplecode.voice.call.volume.CallVolumeMgr;
import simplecode.voice.call.volume.R;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static final OnAnyThread IT = OnAnyThread.IT;
    /**
     * Resource id that the tests treat as absent: each lookup with it must fall back to its
     * default, an empty array, an empty string or null.
     */
    private static final int MISSING = 0x7f0e0fff;

    private static Activity activity() {
        // The app's real activity, so R.string.app_name resolves to the app's own text.
        return Robolectric.setupActivity(CallVolumeMgr.class);
    }

    @Test
    public void numbersAndArraysForDisplay() {
        // Fixed decimals are padded ("1.50"); the long form groups thousands with commas.
        assertEquals("1.50", OnAnyThread.format(1.5, 2));
        assertEquals("1,234,567", OnAnyThread.format(1234567L));
        assertEquals("1; 2; ", OnAnyThread.forDisplay(new int[] {1, 2}));
        assertEquals("5.00 ", OnAnyThread.forDisplay(new byte[] {5}, 2));
        // A null element is shown by its index, here "[1]=null"; rows of a 2-D array end with " -
        // ".
        assertEquals("1.0 [1]=null ", OnAnyThread.forDisplay(new Double[] {1.0, null}, 1));
        assertEquals("1 2  - 3  - ", OnAnyThread.forDisplay(new double[][] {{1, 2}, {3}}, 0));
        // Null and empty arrays have distinct texts.
        assertEquals("null", OnAnyThread.forDisplay((double[]) null, 1));
        assertEquals("empty", OnAnyThread.forDisplay(new double[0], 1));
        assertEquals("[{a} {b}]", IT.getArrayToDisplay(new String[] {"a", "b"}).toString());
        assertEquals("[empty]", IT.getArrayToDisplay(new String[0]).toString());
        assertEquals("[1 2 3]", IT.getIntArrayToDisplay(new int[] {1, 2, 3}).toString());
        assertEquals("a, b", IT.getStringArrayToStringBuffer(new String[] {"a", "b"}, ", ").toString());
        // "1" gives prefix plus "On"; "2" gives an empty string, not "Off".
        assertEquals("Sound: On", IT.getZeroOneForDisplay("1", "Sound: "));
        assertEquals("", IT.getZeroOneForDisplay("2", "Sound: "));
        assertEquals("abc  ", OnAnyThread.left("abc", 5));
        assertEquals("  42", OnAnyThread.right(42, 4));
        // right on a longer string keeps the last characters, so "123456" at width 3 is "456".
        assertEquals("456", OnAnyThread.right("123456", 3));
        // The near-zero cutoff lies between 1e-13 (counted as zero) and 1e-12 (not).
        assertTrue(OnAnyThread.isNearZero(1e-13));
        assertFalse(OnAnyThread.isNearZero(1e-12));
    }

    @Test
    public void timesTimestampsAndSizes() {
        // 3723000 ms = 1 h 2 min 3 s; the sign is always written.
        assertEquals("+01:02:03", IT.millisToSignHhMmSs(3723000));
        assertEquals("-00:00:01", IT.millisToSignHhMmSs(-1000));
        assertEquals("-00:01", IT.millisToSignHhMm(-60000));
        // 360000000 ms is 100 hours, so the hour field grows past two digits.
        assertEquals("+100:00", IT.millisToSignHhMm(360000000L));
        assertEquals("01:02:03.004", IT.millisToHhMmSsMil(3723004));
        assertEquals("{999} millis", IT.millisForDisplay(999));
        // 999 ms shows only the count, while 12345 ms adds the 00:00:12.345 form.
        assertEquals("{12345} millis 00:00:12.345", IT.millisForDisplay(12345));
        assertEquals(0L, OnAnyThread.getTimestampForDb(0));
        // Zero gives 0; 86401000 ms is one day plus one second after the epoch, giving 1970-01-02
        // 00:00:01 as yyyyMMddHHmmss in UTC.
        assertEquals(19700102000001L, OnAnyThread.getTimestampForDb(86401000L));
        assertTrue(OnAnyThread.getTimestampForFilename().matches("\\d{8}-\\d{6}-\\d{3}-GMT"));
        assertTrue(String.valueOf(OnAnyThread.getTimestampForDb()).matches("20\\d{12}"));

        // 512 bytes is 0.5 KB; exactly 1048576 bytes stays "1,024 KB", while 1572864 bytes is 1.5
        // MB.
        assertEquals("0.5 KB", IT.formatKBMBGB(512));
        assertEquals("1,024 KB", IT.formatKBMBGB(1048576));
        assertEquals("1.5 MB", IT.formatKBMBGB(1572864));
        // 3,000,000 blocks × 4096 = 12,288,000,000 bytes, and divided by 1024³ that is about 11.44
        // GB.
        assertEquals("{3,000,000} blocks = {12,288,000,000} bytes = 11.44 GB", IT.formatBlocksWithBytesAndKB(3000000, 4096));
    }

    @Test
    public void baseConversionsRejectForeignDigits() {
        assertEquals("FF", IT.getHexString(255));
        assertEquals("101", IT.getBinaryString(5));
        // Zero gives "0" and a negative number gives an empty string.
        assertEquals("0", IT.int2String(0, 36));
        assertEquals("", IT.int2String(-5, 10));
        assertEquals(26, IT.getIntFromHexString("1A"));
        assertEquals(5, IT.getIntFromBinaryString("101"));
        // Only upper-case hex digits parse: "ff" and "G" both throw IllegalArgumentException, as
        // does a 2 in binary.
        for (String bad : new String[] {"ff", "G"}) {
            try {
                IT.getIntFromHexString(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            IT.getIntFromBinaryString("102");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("7 23 21", IT.getUnicodeHexString("7Z!"));
        assertEquals("0x__empty__", IT.getUnicodeHexStringWith0xPrefix(""));
        // "AB" is 0x41 0x42, and 'A' = 65 = 1000001 in binary.
        assertEquals("41 42", IT.getHex("AB"));
        assertEquals("1000001", IT.getBits("A"));
        // The lowest byte comes first (0x0A = 10), and 0xC8 shows as 200, so each byte is read
        // unsigned.
        assertEquals("10.2.3.4", IT.dottedIp(0x0403020A));
        assertEquals("200.2.3.4", IT.dottedIp(0x040302C8));
    }

    @Test
    public void orientationAndPixelFormatNames() {
        Activity a = activity();
        // A defined orientation is returned as given; UNDEFINED falls back to the activity's
        // configuration.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, IT.inferCurrentOrientation(Configuration.ORIENTATION_LANDSCAPE, a));
        assertEquals(a.getResources().getConfiguration().orientation, IT.inferCurrentOrientation(Configuration.ORIENTATION_UNDEFINED, a));
        Configuration square = new Configuration();
        square.orientation = Configuration.ORIENTATION_SQUARE;
        // Stores the orientation in IT.currentOrientation; the one-argument form takes it from the
        // activity's configuration.
        IT.setConfigurationDependents(square, a);
        assertEquals(Configuration.ORIENTATION_SQUARE, IT.currentOrientation);
        IT.setConfigurationDependents(a);
        assertEquals(a.getResources().getConfiguration().orientation, IT.currentOrientation);
        assertEquals("LANDSCAPE", IT.getDisplayOrientationNameInUpperCase(Configuration.ORIENTATION_LANDSCAPE));
        // An unknown value is shown with its number in braces.
        assertEquals("UNKNOWN {9}", IT.getDisplayOrientationNameInUpperCase(9));
        assertEquals(a.getResources().getConfiguration().locale, IT.getCurrentLocaleOrDefault(a));

        assertEquals("RGBA_8888", IT.getPixelFormatName(PixelFormat.RGBA_8888));
        assertEquals("(not listed)", IT.getPixelFormatName(12345));
        assertEquals("RGB_565 no alpha; bits per pixel {16} bytes per pixel {2}", IT.getPixelFormatDetailsForDisplay(PixelFormat.RGB_565));
        assertEquals("#FF0000", IT.getValidColorString("#FF0000", "#000000"));
        // A string that is not a color gives the default.
        assertEquals("#000000", IT.getValidColorString("reddish", "#000000"));
    }

    @Test
    public void resourcesWithDefaultsAndMaxIndex() {
        Activity a = activity();
        assertEquals("Call Volume", IT.getRes(R.string.app_name, a));
        // A null context gives an empty string instead of failing.
        assertEquals("", IT.getRes(R.string.app_name, null));
        assertEquals("def", IT.getRes(MISSING, "def", a));
        assertEquals("Call Volume", IT.getResNoEmpty(R.string.app_name, "def", a));
        assertEquals("def", IT.getResNoEmpty(MISSING, "def", a));
        // Reading a string resource as an int returns the default 5.
        assertEquals(5, IT.getResInt(R.string.app_name, 5, a));
        assertEquals(6, IT.getIntResSafely(a, MISSING, 6));
        // A null context returns the default even for an existing id.
        assertEquals(6, IT.getIntResSafely(null, R.string.app_name, 6));
        assertEquals(1.5f, IT.getResFloat(MISSING, 1.5f, a), 0f);

        // Ties keep the first index (1 for 7, 7); an end past the array is clipped, so {1, 5} from
        // index 1 gives 2; a start past the end gives 0.
        assertEquals(1, OnAnyThread.getMaxIndex(new int[] {3, 7, 7}, 0, 3));
        assertEquals(2, OnAnyThread.getMaxIndex(new int[] {9, 1, 5}, 1, 99));
        assertEquals(0, OnAnyThread.getMaxIndex(new int[] {9, 1, 5}, 5, 2));
        // The second argument limits the elements checked: the first 3 of {1, 2, 3, 9} give index
        // 2, and 0 elements give -1.
        assertEquals(2, OnAnyThread.getMaxIndex(new double[] {1, 2, 3, 9}, 3));
        assertEquals(-1, OnAnyThread.getMaxIndex(new double[] {1}, 0));
    }

    @Test
    public void licenceResultFileIsWrittenReadAndCompared() {
        Activity a = activity();
        // No result file exists yet, so reading gives null and the check fails.
        assertNull(OnAnyThread.getLicenseCheckResults(a));
        assertFalse(OnAnyThread.wasLicenseCheckSuccessful(a, "OK"));
        assertTrue(OnAnyThread.writeLicenseCheckResult(a, "OK"));
        assertEquals("OK", OnAnyThread.getLicenseCheckResults(a));
        assertTrue(OnAnyThread.wasLicenseCheckSuccessful(a, "OK"));
        assertFalse(OnAnyThread.wasLicenseCheckSuccessful(a, "OK2"));
        // An empty result is written and read back; null is refused with false.
        assertTrue(OnBgThread.writeLicenseCheckResult(a, ""));
        assertEquals("", OnAnyThread.getLicenseCheckResults(a));
        assertFalse(OnBgThread.writeLicenseCheckResult(a, null));
    }

    @Test
    public void connectivity() {
        Activity a = activity();
        assertTrue(OnAnyThread.isConnected(a));
        // With no active network, isConnected reports false.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(OnAnyThread.isConnected(a));
    }

    @Test
    public void installationKeepsOneIdPerInstall() throws Exception {
        Activity a = activity();
        String id = Installation.getID(a);
        // A 36-character id of hex digits and hyphens, the same from the application context and
        // stored as the file INSTALLATION in the files directory.
        assertTrue(id, id.matches("[0-9a-f-]{36}"));
        assertEquals(id, Installation.getID(a.getApplicationContext()));
        assertEquals(id, new String(Files.readAllBytes(new File(a.getFilesDir(), "INSTALLATION").toPath())));
        assertTrue(OnAnyThread.isFirstRunOnDevice(a));
        assertTrue(Installation.getInstallationDateMillis(a) > 0);
        assertTrue(Installation.forDisplay().startsWith("installation ID {" + id + "} sID {" + id + "} isFirst {true}"));

        String androidId = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The licence id joins the installation id with ANDROID_ID; given a prefix, the prefix
        // replaces the installation id.
        assertEquals(id + androidId, OnAnyThread.getIdForLicense(a));
        assertEquals("app-" + androidId, OnAnyThread.getIdForLicense(a, "app-"));
    }

    @Test
    public void resourceBytesAndTextEmptyWhenMissing() {
        Activity a = activity();
        byte[] layout = OnBgThread.ONE.bf(R.layout.main, a);
        // A compiled layout starts with the binary XML header.
        assertArrayEquals(new byte[] {3, 0, 8, 0}, Arrays.copyOf(layout, 4));
        // A missing resource yields a zero-length array from bf and null from getInputStream.
        assertEquals(0, OnBgThread.ONE.bf(MISSING, a).length);
        assertNull(OnBgThread.ONE.getInputStream(MISSING, a));

        String text = C.c(a, R.layout.main);
        // C.c returns the resource as text ending in a newline, or "" when the resource is
        // missing.
        assertTrue(text.length() > 0 && text.endsWith("\n"));
        assertEquals("", C.c(a, MISSING));
    }
}
