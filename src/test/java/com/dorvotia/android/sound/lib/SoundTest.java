/*
 * Checks SoundUtil, SoundPressureLevel, DeviceSoundCapabilities and AudioConfig under Robolectric
 * against worked values. The math tests pass synthetic tones through generation, PCM encoding, the
 * FFT and text graphs and compare the results with known numbers. The device tests run the
 * capability probes against Robolectric's audio classes. Two shadow classes count and track
 * AudioRecord and AudioTrack instances, so one test can prove that every recorder and track opened
 * is released. The tests change some static state: SPL calibration, SDK_INT and the shadow minimum
 * buffer size. Each is restored in a finally block, so later tests see the defaults.
 */
package com.dorvotia.android.sound.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /**
     * Duration of one sample at 44100 Hz, which the PCM helpers take as their time step.
     */
    private static final double SEC_44100 = 1 / 44100.;

    @Test
    public void sineComesBackFromTheFftWithinOneBin() throws Exception {
        // The bin width is rate / length, so at 48000 Hz and 1024 samples each detected peak may
        // be off by up to 46.875 Hz. The three tones cover the low, middle and high parts of the
        // band.
        for (double hz : new double[] {440, 5000, 12345}) {
            double[] volts = SoundUtil.hz2volt(hz, 1.0, 1024, 48000);
            assertEquals(hz, SoundUtil.volt2hzFft(volts, 48000), 48000 / 1024.);
        }
        // At 44100 Hz with 8192 samples the allowed error shrinks to 44100 / 8192 ≈ 5.38 Hz.
        assertEquals(7500, SoundUtil.volt2hzFft(SoundUtil.hz2volt(7500, 1.0, 8192, 44100), 44100), 44100 / 8192.);
        // An empty input yields -1, and a constant signal yields exactly 1.
        assertEquals(-1, SoundUtil.volt2hzFft(new double[0], 48000), 0);
        assertEquals(1, SoundUtil.volt2hzFft(new double[] {1, 1, 1, 1}, 48000), 0);

        // One value per 480 samples, each from a window of 256.
        double[] hz = SoundUtil.voltInt2hz(SoundUtil.hz2volt(3000.0, 1.0, 4800, 48000), 48000, 100, 256, false);
        // 4800 samples at 480 per value give 10 values. Each must land within one 256-point bin,
        // 48000 / 256 = 187.5 Hz.
        assertEquals(10, hz.length);
        for (double h : hz) {
            assertEquals(3000, h, 48000 / 256.);
        }
        // 300 samples hold one full 256-sample window, so one value results; 100 samples hold none
        // and yield null.
        assertEquals(1, SoundUtil.voltInt2hz(new double[300], 48000, 100, 256, false).length);
        assertNull(SoundUtil.voltInt2hz(new double[100], 48000, 100, 256, false));

        // The listing reports seven expected frequencies. 20,000 Hz comes back as 19,982.8125 Hz,
        // which is bin 464 at a spacing of 44100 / 1024 ≈ 43.07 Hz.
        String listing = SoundUtil.commandVoltsToHz(100, 44100, 1024);
        assertEquals(7, listing.split("expected hz: ").length - 1);
        assertTrue(listing, listing.contains("expected hz: 20,000.0000\n generatd hz: 19,982.8125 "));
    }

    @Test
    public void voltsAndPcmConvertBothWays() throws Exception {
        // Each volt becomes two bytes, low byte first, on a scale where 1.0 maps to 29490. So -0.5
        // gives -14745, which is 0xC667: the low byte 0x67 is 103 and the high byte 0xC6 is -58 as
        // a signed Java byte.
        byte[] pcm = SoundUtil.volt2pcm(new double[] {-0.5, 0.25, 1.0});
        assertEquals(6, pcm.length);
        assertEquals(103, pcm[0]);
        assertEquals(-58, pcm[1]);
        assertEquals(-14745, SoundUtil.pcm2voltInt(new byte[] {pcm[0], pcm[1]}, true));
        // The tolerance is one PCM step, 1 / 29490 of a volt.
        assertEquals(0.25, SoundUtil.pcm2voltIntDouble(new byte[] {pcm[2], pcm[3]}, false), 1 / 29490.);
        assertEquals(29490, SoundUtil.pcm2voltInt(SoundUtil.volt2pcm(1.0), true));
        // Both encoders must produce the same integer for -0.3.
        assertEquals(SoundUtil.pcm2voltInt(SoundUtil.volt2pcmSignedLittleEndian2(-0.3), true),
                SoundUtil.pcm2voltInt(SoundUtil.volt2pcm(-0.3), true));
        // With the flag false, a two-byte pair still reads its high byte as signed. {1, 1} is 1 +
        // 1 × 256 = 257, while {1, -1} is 1 + (-1) × 256 = -255.
        assertEquals(257, SoundUtil.pcm2voltInt(new byte[] {1, 1}, false));
        assertEquals(-255, SoundUtil.pcm2voltInt(new byte[] {1, -1}, false));
        // A single byte reads as signed when the flag is true, giving -1, and as 0..255 when it is
        // false, giving 255.
        assertEquals(-1, SoundUtil.pcm2voltInt(new byte[] {-1}, true));
        assertEquals(255, SoundUtil.pcm2voltInt(new byte[] {-1}, false));
        // Lengths other than 1 or 2 bytes, here 0 and 3, must throw with a message naming the
        // valid lengths.
        for (byte[] bad : new byte[][] {{}, {1, 2, 3}}) {
            try {
                SoundUtil.pcm2voltInt(bad, true);
                fail();
            } catch (Exception expected) {
                assertTrue(expected.getMessage().contains("valid values are 1 and 2"));
            }
        }
    }

    @Test
    public void tonesSweepsAndTheirSizes() throws Exception {
        byte[] tone = SoundUtil.hz2pcm(1000, 0.5, SEC_44100, 2, false);
        // Each sample takes two bytes, so the tone is twice the sample count for 0.5 s.
        assertEquals(2 * SoundUtil.getSizeForSec(0.5, SEC_44100), tone.length);
        // A quarter cycle per sample: 0, peak, 0, -peak.
        byte[] quarter = SoundUtil.hz2pcm(11025, 29490.3, 8, SEC_44100, false, 2);
        // Samples 1 and 3 sit at bytes 2–3 and 6–7, and the amplitude 29490.3 comes back as the
        // integer 29490.
        assertEquals(29490, SoundUtil.pcm2voltInt(new byte[] {quarter[2], quarter[3]}, true));
        assertEquals(-29490, SoundUtil.pcm2voltInt(new byte[] {quarter[6], quarter[7]}, true));

        // Five 1 ms segments of whole cycles: 1000, 1200, 1400, 1600 and 1800 Hz.
        assertEquals(88 + 72 + 62 + 110 + 98, SoundUtil.hz2pcm(1000, 2000, 0.5, SEC_44100, 2).length);
        // With 0.05 in place of 0.5 the same call produces no bytes at all.
        assertEquals(0, SoundUtil.hz2pcm(1000, 2000, 0.05, SEC_44100, 2).length);
        // At 44100 Hz, 1 ms holds 44.1 samples, so the whole-sample part is 44 samples, or 88
        // bytes. This matches the first segment above.
        assertEquals(88, SoundUtil.getPcmLenForCompleteCycles(1000, 0.001, 44100));

        // Each step sweeps to the next value, the last one holds, and half of one more step follows.
        byte[] sweep = SoundUtil.hz2pcm(2000, 3000, 0.5, SEC_44100, 2);
        byte[] hold = SoundUtil.hz2pcm(3000, 3000, 0.5, SEC_44100, 2);
        // Half of the next step's length, rounded down to whole two-byte samples. For 430 bytes
        // that is 430 / 2 = 215, then / 2 = 107, then × 2 = 214.
        int tail = SoundUtil.hz2pcm(3000, 4000, 0.5, SEC_44100, 2).length / 2 / 2 * 2;
        // The pieces must add up exactly, so any change in how a segment is rounded shows up here.
        assertEquals(sweep.length + hold.length + tail, SoundUtil.getPcm(new Double[] {2000., 3000.}, 0.5, SEC_44100).length);
        // For a falling list the extra half step rises again, here from 800 back toward 1000.
        int raised = SoundUtil.hz2pcm(800, 1000, 0.5, SEC_44100, 2).length / 2 / 2 * 2;
        assertEquals(SoundUtil.hz2pcm(1000, 800, 0.5, SEC_44100, 2).length + SoundUtil.hz2pcm(800, 800, 0.5, SEC_44100, 2).length + raised,
                SoundUtil.getPcmSI(new int[] {1000, 800}, 0.5, SEC_44100).length);
        // A single value gives only its hold, with no sweep and no extra half step.
        assertEquals(hold.length, SoundUtil.getPcm(new float[] {3000f}, 0.5f, (float) SEC_44100).length);
        // An empty list yields null rather than an empty array.
        assertNull(SoundUtil.getPcm(new Double[0], 0.5, SEC_44100));
    }

    @Test
    public void graphPlotsRowsTopDown() {
        // Rows print top-down: 1 on the first row, 0 on the middle row where the zero line is
        // drawn as dashes, and -1 on the last. The header gives min, max, range and the counts.
        String graph = SoundUtil.graph(new double[] {-1, 0, 1}, 3, 10, SoundUtil.KW_VOLT, 1 / 48000.).toString();
        assertEquals("\nMin = -1.0; Max = 1.0; r = 1.0; lenMax = 10;\nvalues.length = 3; qty listed in next line = 3; qty graphed = 3\n"
                + "\n  X\n-X-\nX  ", graph);
        double[] rising = new double[20];
        java.util.Arrays.fill(rising, 1, 20, 100000);
        String hz = SoundUtil.graph(rising, 3, 20, SoundUtil.KW_HZ, 1).toString();
        // With one second per value, the bottom row doubles as a time axis labelled "10 s" where
        // the tenth second falls. The single zero sits on that row and the nineteen high values
        // fill the top row.
        assertTrue(hz, hz.endsWith("\n XXXXXXXXXXXXXXXXXXX\n                    \nX---------10 s------"));
        // A null input yields an empty builder instead of throwing.
        assertEquals("", SoundUtil.graph((double[]) null, 3, 10, SoundUtil.KW_VOLT, 1).toString());

        // 16-bit samples, low byte first: 200 and -29490 (0x8CCE) have a low byte of 128 or more.
        byte[] pcm = {0, 0, (byte) 200, 0, (byte) 0xCE, (byte) 0x8C};
        // The byte overload must decode the pairs to exactly 0, 200 and -29490 for the two plots
        // to match character for character.
        assertEquals(SoundUtil.graph(new double[] {0, 200, -29490}, 3, 10, SoundUtil.KW_VOLT, 1).toString(),
                SoundUtil.graph(pcm, 3, 10, SoundUtil.KW_VOLT, 1, 1, 2, false).toString());
    }

    @Test
    public void interpolationStepsAndMaxima() {
        Double[] three = {100., 200., 300.};
        // With the indices (0, 1) the result is the second value, 200.
        assertEquals(200, SoundUtil.interpolateHz(three, 0, 1), 0);
        // For {100, 200}, (1, 1) gives 300, which continues the 100 Hz spacing past the end, but
        // (1, 2) gives -1.
        assertEquals(300, SoundUtil.interpolateHz(new Double[] {100., 200.}, 1, 1), 0);
        assertEquals(-1, SoundUtil.interpolateHz(new Double[] {100., 200.}, 1, 2), 0);
        // A negative index or a null array returns -1, while a single value is returned whatever
        // the indices.
        assertEquals(-1, SoundUtil.interpolateHz(three, -1, 0), 0);
        assertEquals(-1, SoundUtil.interpolateHz((Double[]) null, 0, 0), 0);
        assertEquals(100, SoundUtil.interpolateHz(new Double[] {100.}, 5, 5), 0);
        // The int overload follows the same rules.
        assertEquals(200, SoundUtil.interpolateHz(new int[] {100, 200, 300}, 0, 1));
        assertEquals(-1, SoundUtil.interpolateHz(new int[] {100, 200}, 1, 2));

        // The largest value wins even when a negative one comes first; null gives 0.
        assertEquals(3, SoundUtil.getMaxHz(new Double[] {-5., 3., 2.}), 0);
        assertEquals(0, SoundUtil.getMaxHz((Double[]) null), 0);
        assertEquals(7, SoundUtil.getMaxHz(new int[] {7, -1}));
        // 2^9 = 512 ≤ 1000 < 1024, so the result is rounded down.
        assertEquals(9, SoundUtil.log2(1000));
        // 250 ms × 44100 samples per second = 11025 samples.
        assertEquals(11025, SoundUtil.getSizeForMillis(250, SEC_44100));
        // 4096 bytes / 2 bytes per sample = 2048 samples, and 2048 / 44100 s ≈ 0.0464 s.
        assertEquals(0.0464, SoundUtil.getPcmBufferSec(4096, SEC_44100, 2), 0.0001);
        // 1024 samples / 48000 Hz ≈ 0.0213 s.
        assertEquals(0.0213, SoundUtil.getVoltageSetDurationInSecFloat(48000, 1024), 0.0001);
    }

    @Test
    public void soundPressureLevelInAirAndWater() {
        int[] samples = {3, -4};
        // {3, -4} have an RMS of sqrt(12.5) ≈ 3.54. The integer forms drop the fraction of the
        // float forms (4.95 to 4, 30.97 to 30), and water reads 26 dB above air here.
        assertEquals(4, SoundPressureLevel.calcSplInt(samples, false));
        assertEquals(30, SoundPressureLevel.calcSplInt(samples, true));
        assertEquals(4.95f, SoundPressureLevel.calcSplFloat(samples, false), 0.01f);
        assertEquals(30.97f, SoundPressureLevel.calcSplFloat(samples, true), 0.01f);
        // Empty or null input yields the sentinel -999999 in both forms.
        assertEquals(-999999, SoundPressureLevel.calcSplInt(new int[0], true));
        assertEquals(-999999f, SoundPressureLevel.calcSplFloat(null, false), 0f);
        // Quiet samples with an RMS below 1 still have a level, and silence is the lowest one.
        assertEquals(-9, SoundPressureLevel.calcSplInt(new int[] {1, 0}, false));
        assertEquals(-9.03f, SoundPressureLevel.calcSplFloat(new int[] {1, 0}, false), 0.01f);
        // All-zero samples give Integer.MIN_VALUE from the int form.
        assertEquals(Integer.MIN_VALUE, SoundPressureLevel.calcSplInt(new int[] {0, 0}, false));

        // Calibration is static and applies to every later call, so the finally block restores the
        // defaults even when an assertion fails.
        SoundPressureLevel.setSplCalibrationInAirDB(-90);
        SoundPressureLevel.setSplCalibrationInWaterDB(-120);
        try {
            assertEquals(14, SoundPressureLevel.calcSplInt(samples, false));
            assertEquals(10, SoundPressureLevel.calcSplInt(samples, true));
        } finally {
            SoundPressureLevel.setSplCalibrationInAirDB(SoundPressureLevel.SPL_CALIBRATION_IN_AIR_DB_DEFAULT);
            SoundPressureLevel.setSplCalibrationInWaterDB(SoundPressureLevel.SPL_CALIBRATION_IN_WATER_DB_DEFAULT);
        }
    }

    @Test
    public void capabilityReportListsWorkingConfigurationsAndTheGrid() {
        // The report has an input section and an output section separated by one blank line. Each
        // lists the working configurations and then what was tested.
        String report = DeviceSoundCapabilities.getDeviceSoundCapabilitiesForDisplay();
        String[] parts = report.split("\n\n");
        assertEquals(2, parts.length);
        assertTrue(parts[0].startsWith("The configurations that are supported by this device for input:\n"));
        assertTrue(parts[0].contains("\n48,000 Hz, Microphone (1), Input Mono (16), PCM 16-Bit (2), minimum buffer size "));
        assertTrue(parts[0].contains("\nWhat was tested:\nRates: 8000 22050 44100 48000 96000\nAudio Sources: Microphone (1),  Default Audio Source (0), "
                + "\nChannels: Input Mono (16),  Input Stereo (12), \nEncodings: PCM 8-Bit (3),  PCM 16-Bit (2),  PCM Float (4),  AC3 (5),  E AC3 (6), "));
        assertTrue(parts[1].startsWith("The configurations that are supported by this device for output:\n8,000 Hz, , , PCM 8-Bit (3)\n"));
        assertTrue(parts[1].contains("\nChannels: Output Default (1),  Output Mono (4),  Output Quad (204),  Output Stereo (12), \nOutput Mode: Stream"));
        // The input grid is 5 rates × 2 sources × 2 channels × 5 encodings = 100 configurations,
        // and the output array has the same size.
        assertEquals(100, DeviceSoundCapabilities.getAudioConfigArray(true, false).length);
        assertEquals(100, DeviceSoundCapabilities.getAudioConfigArray(false, false).length);

        assertEquals("44,100 Hz", DeviceSoundCapabilities.getRateForDisplay(44100));
        assertEquals("undetermined (99)", DeviceSoundCapabilities.getEncodingForDisplay(99));
        assertEquals("Stream Voice Call (0)", DeviceSoundCapabilities.getAudioManagerValueForDisplay(AudioManager.STREAM_VOICE_CALL));
        assertEquals("Input Stereo (12)", DeviceSoundCapabilities.getBasicInputChannelForDisplay(AudioFormat.CHANNEL_IN_STEREO, true));
        // With the flag false the basic input channel is not named, and an empty string results.
        assertEquals("", DeviceSoundCapabilities.getBasicInputChannelForDisplay(AudioFormat.CHANNEL_IN_STEREO, false));
        assertEquals("Input Front (16)", DeviceSoundCapabilities.getComplexInputChannelForDisplay(AudioFormat.CHANNEL_IN_FRONT));
        assertEquals("Microphone (1)", AudioConfig.getAudioSourceForDisplay(MediaRecorder.AudioSource.MIC));
        assertEquals("State Initialized (1)", DeviceSoundCapabilities.getAudioRecordStateInitForDisplay(1));
    }

    /** Keeps the recorders that the library opens until it releases them. */
    @Implements(AudioRecord.class)
    public static class OpenAudioRecords {
        /**
         * Counts native setups since the class loaded; the test only checks that the count is
         * positive.
         */
        static int opened;
        static final Set<AudioRecord> OPEN = new HashSet<>();
        @RealObject AudioRecord record;

        /**
         * Replaces the native setup: it reports success and records the instance as open.
         */
        @Implementation
        protected int native_setup(Object record, Object attributes, int[] rate, int channelMask, int channelIndexMask, int format,
                int bufferSize, int[] session, Parcel source, long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
            opened++;
            OPEN.add(this.record);
            return AudioRecord.SUCCESS;
        }

        /**
         * Release removes the instance, so an empty set afterwards means every opened recorder was
         * released.
         */
        @Implementation
        protected void native_release() {
            OPEN.remove(record);
        }
    }

    /** Keeps the tracks that the library opens until it releases them. */
    @Implements(AudioTrack.class)
    public static class OpenAudioTracks extends ShadowAudioTrack {
        static int opened;
        static final Set<AudioTrack> OPEN = new HashSet<>();
        @RealObject AudioTrack track;

        /**
         * Delegates to ShadowAudioTrack so its own setup still runs, after recording the track as
         * open.
         */
        @Override
        @Implementation
        protected int native_setup(Object track, Object attributes, int[] rate, int channelMask, int channelIndexMask, int format,
                int bufferSize, int mode, int[] session, Parcel source, long nativeTrack, boolean offload, int encapsulationMode,
                Object tunerConfiguration, String opPackageName) {
            opened++;
            OPEN.add(this.track);
            return super.native_setup(track, attributes, rate, channelMask, channelIndexMask, format, bufferSize, mode, session, source,
                    nativeTrack, offload, encapsulationMode, tunerConfiguration, opPackageName);
        }

        @Implementation
        protected void native_release() {
            OPEN.remove(track);
        }
    }

    @Test
    @Config(shadows = {OpenAudioRecords.class, OpenAudioTracks.class})
    public void capabilityChecksReleaseWhatTheyOpenAndTestOutputBelowLollipop() {
        DeviceSoundCapabilities.getDeviceSoundCapabilitiesForDisplay();
        DeviceSoundCapabilities.getDeviceAudioCapabilities();
        // 96000 is the highest rate in the tested list.
        assertEquals(96000, DeviceSoundCapabilities.inferMaxVoltageSamplingRateForDevice());

        AudioConfig ac = new AudioConfig();
        ac.isForInput = false;
        ac.channel = AudioFormat.CHANNEL_OUT_MONO;
        ac.encoding = AudioFormat.ENCODING_PCM_16BIT;
        int sdk = Build.VERSION.SDK_INT;
        // Setting the version to KitKat, API 19, sends the output check down its pre-Lollipop
        // path. SDK_INT is process-wide static state, so it is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            DeviceSoundCapabilities.checkAudioConfigForConfig(ac);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // failureReason is the assertion message, so a failure explains itself.
        assertTrue(ac.failureReason, ac.worksForSetup);

        // Both kinds of object must have been opened, and none may be left open.
        assertTrue(OpenAudioRecords.opened > 0 && OpenAudioTracks.opened > 0);
        assertEquals(0, OpenAudioRecords.OPEN.size());
        assertEquals(0, OpenAudioTracks.OPEN.size());
    }

    @Test
    public void emitterAndMaxSamplingRate() {
        AudioTrack emitter = DeviceSoundCapabilities.getEmitter(48000);
        assertNotNull(emitter);
        assertEquals(48000, emitter.getSampleRate());
        assertEquals(96000, DeviceSoundCapabilities.inferMaxVoltageSamplingRateForDevice());

        // An error as the minimum buffer size makes getEmitter return null and makes the rate
        // inference return its error constant.
        ShadowAudioTrack.setMinBufferSize(AudioTrack.ERROR_BAD_VALUE);
        try {
            assertNull(DeviceSoundCapabilities.getEmitter(48000));
            assertEquals(DeviceSoundCapabilities.VOLT_SAMPLES_PER_SEC_ERROR, DeviceSoundCapabilities.inferMaxVoltageSamplingRateForDevice());
        } finally {
            ShadowAudioTrack.setMinBufferSize(1024); // Robolectric's default, which it does not reset between tests
        }
    }
}
