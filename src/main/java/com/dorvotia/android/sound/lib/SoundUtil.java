package com.dorvotia.android.sound.lib;

import android.util.FloatMath;
import android.util.Log;

import com.dorvotia.android.util.lib.OnAnyThread;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Utility methods for sound volts to hz conversion.
 */
public final class SoundUtil {

    private static final String TAG = SoundUtil.class.getSimpleName();

    /**
     * Type selectors for graph(): KW_VOLT scales to the data's own min and max, KW_HZ to a fixed
     * 0..100000 range.
     */
    public static final int KW_HZ = 19;
    public static final int KW_VOLT = 58;

    public static final int COLUMN_WIDHT_DEFAULT = 25;

    public static final float PI_FLOAT = 3.1415927f;
    public static final float TWO_PI_FLOAT = 2f * PI_FLOAT;

    public static final float LOG2_FLOAT = (float) Math.log(2);
    public static final float LOG10_FLOAT = (float) Math.log(10);
    public static final double LOG2_DOUBLE = Math.log(2);
    public static final double LOG10_DOUBLE = Math.log(10);

    public static final double TWO_PI_DOUBLE = 2 * Math.PI;

    public static final float  NB_RADIANS_PER_DEGREE_FLOAT = 0.017453292f;
    public static final double NB_RADIANS_PER_DEGREE_DOUBLE = Math.PI / 180;

    public static final float MAX_FRACTIONAL_VOLT_FLOAT = 1;
    public static final double MAX_FRACTIONAL_VOLT_DOUBLE = 1;

    /**
     * 32767, the largest signed 16-bit sample.
     */
    public static final float MAX_PCM_FLOAT = (float) (Math.pow(2, 15) - 1);
    public static final double MAX_PCM_DOUBLE = (Math.pow(2, 15) - 1);
    public static final double limitFactor = 0.98;
    /**
     * Equals limitFactor × 32767 (0.98 × 32767 = 32111.66). Rounded samples at this amplitude stay
     * within short range.
     */
    public static final double conversionFromLessThanOneToShort = 32111.66;

    public static final float PCM_AMPLITUDE_PERCENT_FLOAT = 
            0.9f;
            
    public static final double PCM_AMPLITUDE_PERCENT_DOUBLE = 0.9;    

    /**
     * 0.9 × 32767 ≈ 29490.3, so volts in [-1, 1] map to samples with 10% headroom below full
     * scale. pcm2voltIntDouble divides by the same value, so the two conversions reverse each
     * other up to rounding.
     */
    public static final float MAX_PCM_ADJUSTED_FLOAT_PRIMITIVE =
            ( PCM_AMPLITUDE_PERCENT_FLOAT * MAX_PCM_FLOAT);

    public static final double MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE =
            ( PCM_AMPLITUDE_PERCENT_DOUBLE * MAX_PCM_DOUBLE);        
    
    /**
     * Uses the default locale at class load, so grouping and decimal separators in
     * MAX_PCM_ADJUSTED_FORMAT follow it.
     */
    private static final NumberFormat nf02 = NumberFormat.getNumberInstance();
    static {
        nf02.setMaximumFractionDigits(2);
        nf02.setMinimumFractionDigits(0);
    }
    public static final String MAX_PCM_ADJUSTED_FORMAT = 
            nf02.format(MAX_PCM_ADJUSTED_FLOAT_PRIMITIVE);

    /**
     * Fair lock: only graph(double[], ...) takes it, so concurrent graph calls run one at a time
     * in arrival order.
     */
    private static final ReentrantLock LOCK = new ReentrantLock( true );

    public static final boolean PCM_BIG_ENDIAN = false;

    /**
     * Number of PCM channels (mono).
     */
    public static final int PCM_CHANNELS = 1;

    /**
     * bits per short = 16 in an Android Java short
     */
    public static final int BITS_PER_SHORT = 16;

    /**
     * bytes per short = 2 in an Android Java short
     */
    public static final int BYTES_PER_SHORT = 2;
    

    /**
     * calculate log in base 2
     * @param x
     * @return log in base 2 as integer
     */
    public static int log2(final int x) {
        // The highest set bit, so a power of two gives its exact exponent and non-powers round
        // down: log2(1000) = 9. log2(0) gives Integer.MIN_VALUE because log is -Infinity, and a
        // negative x gives 0 because NaN casts to 0.
        return x > 0 ? 31 - Integer.numberOfLeadingZeros(x) : (int) ( (float) Math.log(x) / SoundUtil.LOG2_FLOAT );
    }

    /**
     * Calculate voltage set duration in sec. from samples per sec. rate and size.
     * @param sampleSize
     * @param sampl_rate_per_sec
     * @return voltage set duration in sec.
     */
    public final static float
    getVoltageSetDurationInSecFloat(
    final int sampl_rate_per_sec, final int sampleSize) {
        // Float division: 1024 samples at 48000 per second give about 0.0213 s. A rate of 0 gives
        // Infinity or NaN rather than an exception.
        return (float) sampleSize / sampl_rate_per_sec;
    }

    /**
     * Get voltage buffer duration in sec.
     * @param vSize
     * @param vSamplingSec
     * @return voltage buffer duration in sec.
     */
    public final static double
    getVoltBufferSec(final int vSize, final double vSamplingSec) {
        // For example, 1024 samples × 1/48000 s ≈ 0.0213 s.
        return vSize * vSamplingSec;
    }

    /**
     * Get pcm buffer duration in sec.
     * @param length
     * @param vSamplingSec
     * @param nbBytesPerVolt bytes per PCM sample; do not mix up with BYTES_PER_SHORT
     * @return pcm buffer duration in sec.
     */
    public final static double
    getPcmBufferSec(final int length, final double vSamplingSec, final int nbBytesPerVolt) {
        // length counts bytes, so it is turned into samples first. 4096 bytes at 2 bytes per
        // sample and 1/44100 s per sample give 2048 / 44100 ≈ 0.0464 s.
        return (double) length / nbBytesPerVolt * vSamplingSec;
    }

    public final static float 
    sineWaveDegreesFloat(final float timeInDegrees) {
        return FloatMath.sin(SoundUtil.NB_RADIANS_PER_DEGREE_FLOAT * timeInDegrees);
    }
    public final static float
    sineWaveRadiansFloat(final float timeInRadians) {
        return FloatMath.sin(timeInRadians);
    }
    
    public final static double
    sineWaveDegreesDouble(final double timeInDegrees) {
        return StrictMath.sin(SoundUtil.NB_RADIANS_PER_DEGREE_DOUBLE * timeInDegrees);
    }
    
    public final static double
    sineWaveRadiansDouble(final double timeInRadians) {
        return StrictMath.sin(timeInRadians);
    }
        
    /**
     * Converts volts to the dominant hz using fft().
     * The transform is computed in place, so the input array is overwritten.
     *
     * @param voltFractionsOrInteger  volt values (pcm data should first be
     *                      converted to volts so this method can extract hz)
     * @param C_VOLT_SAMPLING_PER_SEC - voltage samples per second
     * @return one hz value (at least 1), or -1 if the input is null or empty
     */
    public final static double
    volt2hzFft(double[] voltFractionsOrInteger, 
                 double C_VOLT_SAMPLING_PER_SEC) {

        final String thisMethod = TAG + ".volt2hzFft";
        double hzMax = -1;
        int idx = 0;
        final double[] volts = voltFractionsOrInteger;
        if (volts == null || volts.length == 0) {
            Log.e(thisMethod,
                    "voltFractionsOrInteger array is null or empty;\n"
                    + OnAnyThread.IT.getStack());
        } else {

            final double[] voltsReal = volts;
            // The input is treated as purely real; the imaginary part starts at zero.
            double[] voltsImag = new double[volts.length];
            //initialise the imaginary array
            for (int i = 0; i < volts.length; i++) {
                voltsImag[i] = 0;
            }

            //calculate the fft transform and normalise the values
            SoundUtil.fft(voltsReal, voltsImag);

            // power of each frequency, kept in voltsReal
            for (int i = 0; i < volts.length; i++) {
                voltsReal[i] = voltsReal[i] * voltsReal[i] + voltsImag[i] * voltsImag[i];
            }
            //only half the values are needed (array is mirrored at
            //centre)
            idx = OnAnyThread.getMaxIndex(voltsReal, voltsReal.length / 2);
            // find largest peak in power spectrum
            // Converts a bin index to hertz; each bin is rate / length wide. With 1024 samples at
            // 48000 per second, bins are 46.875 Hz apart and index 213 gives 9984.375 Hz.
            final double powerHz = idx * C_VOLT_SAMPLING_PER_SEC / voltsReal.length;
            // Anything below 1 Hz, including a peak in bin 0 (the constant part), is reported as
            // 1. So -1 only ever means null or empty input.
            if (powerHz < 1) {
                hzMax = 1.;
            } else {
                hzMax = powerHz;
            }
        } // else of if null or empty
        return hzMax;
    }

    protected final static StringBuffer
    hzPower2String(final double[] data, final int len, final int nbDecimals) {
        StringBuffer buf = new StringBuffer();
        double d = -1;
        // len is not compared with data.length. An index past the end is caught like a format
        // failure, so the buffer ends with the diagnostic text instead of throwing.
        for (int i = 0; i < len; i++) {
            try {
                d = data[i];
                buf.append(" ").append(OnAnyThread.format(d, nbDecimals));
            } catch (Exception ex) {
                StringBuffer stack = new StringBuffer();
                stack.append("trying *")
                     .append("LeafyNumberFormat.IT.format(data[i {")
                     .append(i)
                     .append("}] {")
                     .append(d)
                     .append("},nbDecimals {")
                     .append(nbDecimals).append("})*;")
                     .append(OnAnyThread.IT.getStack());
                buf.append(stack);
                break;
            }
        }
        return buf;
    }


    /**
     * This computes an in-place complex-to-complex FFT; voltsReal and voltsImag
     * are the real and imaginary arrays of 2^m points. 
     *
     * @param voltsReal
     * @param voltsImag
     */
    protected final static void fft(final double voltsReal[],
                                 final double voltsImag[]) {

        // The butterflies only reach the first n = 2^m entries, where m is log2 of the length
        // rounded down. The length must be a power of two for every entry to be transformed. For
        // example, 1024 gives m = 10 and n = 1024.
        int j, k, n, n1, n2;
        double c, s, e, t1, t2;
        int m = SoundUtil.log2(voltsReal.length);
        n = 1 << m;
        // Bit-reverse
        SoundUtil.bitReverse2(voltsReal, voltsImag);

        //calculate the transform
        for (int j1 = 1; j1 <= m; j1 ++) {
            // Stage j1 combines entries n2 apart inside blocks of n1 = 2^j1. Stage 1 (n1 = 2, n2 =
            // 1, e = π) only uses c = 1 and s = 0, so it is a plain sum and difference of
            // neighbours.
            n1 = 1 << j1;
            n2 = n1 / 2;
            c = 1.0;
            s = 0.0;
            e = Math.PI / n2;
            // One twiddle step per stage, as cosine and negated sine; the negative sine gives the
            // forward transform sign. c and s are then rotated by recurrence rather than calling
            // sin and cos for every butterfly, so rounding error builds up slowly across a stage.
            double cos = Math.cos(e);
            double msin = - Math.sin(e);
            
            for (j = 0; j < n2; j++) {
                for (k = j; k < n; k += n1) {
                    int index = k + n2;
                    //calculate t1 and t2 using the current c and s values
                    t1 = c * voltsReal[index] - s * voltsImag[index];
                    t2 = s * voltsReal[index] + c * voltsImag[index];
                    // Both outputs are computed from t1, t2 and the old values at k. The index
                    // entries must therefore be written before k is updated on the following
                    // lines.
                    voltsReal[index] = voltsReal[k] - t1;
                    voltsImag[index] = voltsImag[k] - t2;
                    voltsReal[k] += t1;
                    voltsImag[k] += t2;
                }
                // dum keeps the old c, because the next line replaces c before s is computed from
                // it.
                final double dum = c;
                c = cos * c - msin * s;
                s = cos * s + msin * dum;
            }
        }

        //divide each index by n to 
        //normalise
        final double dn = (double) n;
        // Dividing by n means a constant input of value a leaves a in bin 0 rather than n × a.
        for (int x = 0; x < voltsReal.length; x++) {
            voltsReal[x] /= dn;
            voltsImag[x] /= dn;
        }
    }

    /**
     * Does bitReverse on real and imaginary arrays of values in order to
     * complete fft.
     *
     * @param real
     * @param imaginary
     */
    protected final static void bitReverse2(final double[] real,
            final double[] imaginary) {

        // Works on 1-based positions i and j, which swapInt converts to 0-based, and steps j
        // through the bit-reversed counterpart of i. Each pair is swapped only once because a swap
        // happens only when i < j. For a length of 8, i = 2 pairs with j = 5 and i = 4 with j = 7,
        // that is 0-based 1↔4 and 3↔6.
        int len = real.length;
        int halfLen = len / 2;

        int j = 1;
        for (int i = 1; i < len; i++) {
            if (i < j) {
                swapInt(i, j, real, imaginary);
            }
            int k = halfLen;
            // k >= 1 ends the loop once k reaches 0. With k = 0 the test k < j would stay true and
            // j would never change, so the loop would never finish.
            while (k >= 1 && k < j) {
                j = j - k;
                k = k / 2;
            }
            j = j + k;
        }
    }

    /**
     * i1 and j1 are 1-based positions from bitReverse2 and are each reduced by one before
     * indexing. The same swap is applied to both arrays so real and imaginary parts stay paired.
     */
    protected final static void swapInt(final int i1, final int j1,
            final double[] real,
            final double[] imag) {
        int i = i1 - 1;
        int j = j1 - 1;
        double temp = real[j];
        real[j] = real[i];
        real[i] = temp;
        temp = imag[j];
        imag[j] = imag[i];
        imag[i] = temp;
    }

    /**
     * Multiplies the values by alternating signs (-1, +1, ...) so that the
     * transform shows zero frequency at the centre.
     * @param r
     */
    protected final static void centering(final double[] r) {
        int s = 1;
        for (int i = 0; i < r.length; i++) {
            s = -s;
            r[i] *= s;
        }
    }

    /**
     * @param freq hertz
     * @param durSec duration in seconds
     * @param pcmSamplingPerSec pcm samples per second
     * @return qty of pcm bytes covering complete cycles
     */
    protected final static int getPcmLenForCompleteCycles(
            double freq, double durSec, double pcmSamplingPerSec) {
        // Returns the bytes for the whole number of cycles nearest to freq × durSec, at two bytes
        // per sample; pcmSamplingPerSec is samples per second. 1000 Hz for 0.001 s at 44100 per
        // second is 1 cycle of 44.1 samples, truncated to 44, so 88 bytes. Below half a cycle
        // (e.g. 400 Hz for 0.001 s) the result is 0. freq 0 also gives 0, since 0 × Infinity is
        // NaN and NaN casts to 0.
        final long cycles = Math.round(freq * durSec);
        double samplesPerCycle = pcmSamplingPerSec / freq;
        int vlen = (int)(cycles * samplesPerCycle);
        return 2 * vlen;
    }

    /**
     * 
     * @param volts
     * @return byte[]
     * @throws Exception
     */
    public final static byte[]
    volt2pcm(final double[] volts) throws Exception {
        byte[] pcms = new byte[2 * volts.length];
        int baseIndex = 0;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < volts.length; i++) {
            double vd = volts[i];
            // Volts should stay within about ±1.11 (32767 / 29490.3). Beyond that the value no
            // longer fits in 16 bits; only its low 16 bits are stored and the sample changes sign.
            // For example, -0.5 rounds to -14745.
            double vdRound = StrictMath.round(vd * MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE );
            int vint = (int) vdRound;            
            // Low byte first, matching PCM_BIG_ENDIAN = false. >>> binds tighter than &, so the
            // second byte is bits 8 to 15; -14745 (0xC667) becomes 103, -58.
            pcms[baseIndex] = (byte) (vint & 0xff);
            pcms[baseIndex + 1] = (byte) (vint >>> 8 & 0xff);
            if (i < 1000) {
                long ll = pcms[baseIndex] + (pcms[baseIndex + 1]) * 256L;
                buf.append(ll + " ");
            }
            baseIndex += 2;
        }
        return pcms;
    }

    /**
     * @param volt
     * @return byte[] 2 signed 8-bit values
     */
    public final static byte[]
    volt2pcm(final double volt) {
        return volt2pcmSignedLittleEndian(volt, MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE);
    }

    /**
     * @param volt input value for conversion
     * @param maxAmplitude max amplitude (maximum absolute val assuming sine waves)
     * @return the pcm bytes, low-order byte first
     */
    public final static byte[]
    volt2pcmSignedLittleEndian(final double volt, final double maxAmplitude) {

        int vint = (int) StrictMath.round(volt * maxAmplitude);
        
        int pcmStringLength = 2;
        byte[] pcms = new byte[pcmStringLength];

        switch (pcmStringLength) {
          case 1: 
            pcms[0] = (byte) vint; // sign bit first
            break;
          case 2: 
            // Both branches store the same bytes, because the byte cast keeps only the low 8 bits
            // whatever the sign. Volt 1.0 at the default amplitude rounds to 29490, and -0.5 to
            // -14745.
            if (vint >= 0) {
                pcms[0] = (byte) vint;
                pcms[1] = (byte) (vint >>> 8);
            } else {
                pcms[0] = (byte) (vint & 0xff); // low-order
                pcms[1] = (byte) (vint >>> 8 & 0xff); // high-byte
            }
            break;
          default: pcms = null;
        } 
        return pcms;
    }

    /**
     * @param volt
     * @return byte[] 2 signed 8-bit values
     */
    public final static byte[]
    volt2pcmSignedLittleEndian2(final double volt) {
        int vint = (int) StrictMath.round(MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE * volt);                                                         
        int pcmStringLength = 2;
        byte[] pcms = new byte[pcmStringLength];
        if (vint >= 0){
            pcms[0] = (byte) vint;
            pcms[1] = (byte) (vint >>> 8);
        }
        else
        {
            pcms[0] = (byte) (vint & 0xff);
            pcms[1] = (byte) (vint >>> 8 & 0xff);
        }
        return pcms;
    }

    /**
     * @param durationSec in seconds
     * @param samplingSec sampling rate associated in the parameter with the return type
     * @return size using a sampling rate associated in the parameter with the return type
     */
    public static int
    getSizeForSec(final double durationSec, final double samplingSec) {
        // intValue truncates toward zero.
        return (int) (durationSec / samplingSec);
    }

    /**
     * @param durationMillis in milliseconds
     * @param samplingSec sampling rate associated in the parameter with the return type
     * @return size using a sampling rate associated in the parameter with the return type
     */
    public static int
    getSizeForMillis(final long durationMillis, final double samplingSec) {        
        // 250 ms at 1/44100 s per sample gives 11025 samples.
        double samplingHz = 1/samplingSec;
        double sizeDouble = durationMillis * samplingHz / 1000.0;
        return (int) sizeDouble;
    }

    /**
     * Generates PCM bytes of a sine wave at the given frequency.
     * @param hz input val
     * @param maxAmplitude where sine wave peak is maxAmplitude
     * @param size number of bytes to generate
     * @param samplingSec
     * @param writeTrace
     * @param nbPcmBytesPerSample
     * @return byte[]
     * @throws Exception
     */
    public final static byte[]
    hz2pcm(final double hz, final double maxAmplitude, final int size,
          final double samplingSec, boolean writeTrace, int nbPcmBytesPerSample) throws Exception {

        double timeInRadians = 0;
        // 360 degrees × hz × seconds per sample, converted to radians, is 2π × hz × samplingSec.
        // 1000 Hz at 1/44100 s advances about 0.1425 rad per sample.
        double radiansInc = 360.0 * hz * samplingSec * NB_RADIANS_PER_DEGREE_DOUBLE;
        final byte[] bytes = new byte[size];
        int j = 0;
        // Each sample writes pcms.length (two) bytes, so nbPcmBytesPerSample must be 2 for the
        // writes to stay inside size. An odd size leaves the last byte at 0.
        int imax = size / nbPcmBytesPerSample;
        for (int i = 0; i < imax; i++) {
            final double volt = Math.sin(timeInRadians);  // radians
            byte[] pcms = SoundUtil.volt2pcmSignedLittleEndian(volt, maxAmplitude);
            for (int k = 0; k < pcms.length; k++) {
                bytes[j + k] = pcms[k];
            }
            j += pcms.length;
            timeInRadians += radiansInc;
        }
        return bytes;
    }

    /**
     * Generates PCM bytes of a sine wave lasting durationSec.
     * @param hz input val
     * @param durationSec
     * @param samplingSec
     * @param nbPcmBytesPerSample
     * @param isTestingSoundOut if true, trace to <code>Log.d</code> - use this variable for debug
     * @return byte[]
     * @throws Exception
     */
    public final static byte[]
    hz2pcm(final double hz, final double durationSec, final double samplingSec, 
            int nbPcmBytesPerSample, boolean isTestingSoundOut) throws Exception {
        // 0.5 s at 1/44100 s per sample gives 22050 samples, or 44100 bytes at two bytes per
        // sample. getSizeForSec truncates, so a quotient landing just below a whole number loses
        // one sample.
        final int size =
                getSizeForSec(durationSec, samplingSec) * nbPcmBytesPerSample;
        if (isTestingSoundOut) {
            Log.d(TAG, "size: enough bytes to last pcmSec ("
                    + durationSec + " sec) duration = " + size
                    + " bytes samplingSec = " + SoundUtil.samplingSecForDisplay(samplingSec) + "\n");
        }
        return hz2pcm(hz, MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE, size, 
                samplingSec, false, nbPcmBytesPerSample);
    }

    /**
     * Generates PCM bytes sweeping from hz1 towards hz2 in short sequences
     * of complete cycles.
     * @param hz1 starting freq
     * @param hz2 ending freq
     * @param hzSamplingSec  hz samples in sec.
     * @param pcmSamplingSec pcm samples in sec.
     * @param nbPcmBytesPerSample
     * @return byte[]
     * @throws Exception
     */
    public final static byte[]
    hz2pcm(final double hz1, final double hz2, final double hzSamplingSec, 
            final double pcmSamplingSec, int nbPcmBytesPerSample) throws Exception {

        List<Byte> listPcms = new ArrayList<Byte>();
        // Each segment holds about 1 ms of whole cycles, so 100 segments last roughly 0.1 s.
        final double durationForPartialFreqSeq = 0.001;
        // Exactly 0.1 gives 100 segments. Any other value gives 10 × hzSamplingSec truncated, e.g.
        // 0.5 gives 5, and anything below 0.1 gives 0, which returns an empty array.
        final int nbInterpolations 
                = (hzSamplingSec == 0.1) 
                ? 100 : (int) (10.0 * hzSamplingSec);
        final double vsps = 1 / pcmSamplingSec;
        for (int i = 0; i < nbInterpolations; i++) {
            // Steps linearly from hz1 toward hz2 without reaching it. With hz1 = 1000, hz2 = 2000
            // and 5 segments the steps are 1000, 1200, 1400, 1600 and 1800.
            double hz = hz1 + (hz2 - hz1) / nbInterpolations * i;
            int sizeSmall =
                getPcmLenForCompleteCycles(hz, durationForPartialFreqSeq, vsps);
            byte[] pcmsSmall = hz2pcm(hz, MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE, sizeSmall,
                    pcmSamplingSec, false, nbPcmBytesPerSample);
            for (int k = 0; k < pcmsSmall.length; k++)
            {
                listPcms.add(pcmsSmall[k]);
            }
        }
        byte[] pcms = new byte[listPcms.size()];
        int b = 0;
        for (Byte pcm : listPcms) {
            pcms[b++] = pcm;
        }
        return pcms;
    }

    /**
     *
     * @param values
     * @return double[]{min,max}
     */
    public static double[] getMinMax(double[] values) {
        final double[] minMax2;
        if (values == null || values.length == 0) {
            // The result is empty, not null, so a caller reading [0] gets
            // ArrayIndexOutOfBoundsException.
            minMax2 = new double[]{};
        } else {
            // Starts from the extremes so the first value sets both bounds. -Double.MAX_VALUE is
            // the lowest finite double; Double.MIN_VALUE would be the smallest positive one. NaN
            // values never replace either bound.
            double minV = Double.MAX_VALUE;
            double maxV = -Double.MAX_VALUE;
            for (int i = 0; i < values.length; i++) {
                double val = values[i];
                if (val < minV) {
                    minV = val;
                }
                if (val > maxV) {
                    maxV = val;
                }
            }
            minMax2 = new double[]{minV, maxV};
        }
        return minMax2;
    }

    /**
     * @param samplingSec
     * @return samples per sec. and sec. between samples for display
     */
    public final static String samplingSecForDisplay(final double samplingSec) {
        String s = "";
        try {
            // Division by 0 here gives Infinity rather than throwing.
            final double samplingHz = 1/samplingSec;
            s = OnAnyThread.format(samplingHz,1)
                +" samples per sec. = "
                +OnAnyThread.format(samplingSec,10)
                +" sec. between samples";
        } catch (Exception ex) {
            s = OnAnyThread.IT.getStack(ex);
        }
        return s;
    }

    /**
     * @param samplesPerSec
     * @return samples per sec. and sec. between samples for display
     */
    public final static String
    samplingRateForDisplay(final double samplesPerSec) {
        String s = "";
        try {
            s = OnAnyThread.format(samplesPerSec,1)
                +" samples per sec. = "
                +OnAnyThread.format(1 / samplesPerSec,10)
                +" sec. between samples";
        } catch (Exception ex) {
            s = OnAnyThread.IT.getStack(ex);
        }
        return s;
    }

    /**
     * 
     * @param hz
     * @param longTick
     * @param shortTick
     * @return interpolated hertz, or -1 on error
     */

    public final static Double
    interpolateHz(final Double[] hz, final int longTick, final int shortTick) {
        Double d = null;
        double intraHz = 0.;
        if (hz == null || hz.length == 0) {
            d = new Double(-1);
            Log.e(TAG, "interpolation of hz: longTick = " + longTick
                    + ", shortTick = " + shortTick
                    + "\n returning null because hz array of this signal is empty or null.\n");
        } else {
            int len = hz.length;
            if (len == 1) {
                // only one value to return
                d = hz[0];
            } else {
                double hzTick = 0;
                double hzTick1 = 0;
                try {
                    // Uses hz[longTick] and the value after it when both exist. Otherwise only
                    // shortTick 0 or 1 is allowed and the last two values give the step; shortTick
                    // above 1 returns -1 at once.
                    if (len > longTick + 1) {
                        hzTick = hz[longTick];
                        hzTick1 = hz[longTick + 1];
                    } else {
                        // by interpolating we will only move up
                        // to the last (greatest) freq.
                        if (shortTick > 1) {
                            d = new Double(-1);
                            return d;
                        } else {
                            hzTick = hz[len - 2];
                            hzTick1 = hz[len - 1];
                        }
                    }
                    // shortTick multiplies a whole step, not a fraction of one. {100, 200, 300}
                    // with longTick 0 and shortTick 1 gives 100 - (100 - 200) × 1 = 200. With
                    // {100, 200}, longTick 1 and shortTick 1, the last step is reused and the
                    // result is 300. A negative longTick, one past the end, or a null element
                    // throws here and becomes -1.
                    intraHz = hz[longTick] - (hzTick - hzTick1) * (double) shortTick;
                    d = intraHz;
                } catch (Exception ex) {
                    try {
                        final String interp =
                                interpolationHzString(longTick, shortTick, hz, hzTick, hzTick1, intraHz);
                        final String msg =
                                interp
                                + "\n returning -1\n\n"
                                + OnAnyThread.IT.getStack(ex) + "\n";
                        Log.e(SoundUtil.TAG, msg);
                    } catch (Exception ex1) {
                        Log.e(SoundUtil.TAG, ex1 + "\n\n" + OnAnyThread.IT.getStack(ex1) + "\n returning -1\n");
                    }
                    d = new Double(-1);
                }
            }
        }
        return d;
    }

    private static String
    interpolationHzString(int longTick, int shortTick,
                          Double[] hz,
                          double hzTick, double hzTick1,
                          final double intraHz) throws Exception {
        String hzLen = (hz == null) ? "hz = null" : "hz[] length = " + hz.length;

        final String tick0hz  = OnAnyThread.format(hzTick,5);
        final String tick1hz  = OnAnyThread.format(hzTick1,5);
        final String intraHz0 = OnAnyThread.format(intraHz,5);
        String msg = TAG + ".interpolationHzString()"
                + " - 005\n interpolation"
                + " of hz: longTick = " + longTick + ", shortTick = " + shortTick
                + "\n " + hzLen
                + "\n intraHz = abs((hz[longTick] - hz[longTick+1])"
                + " * shortTick / LONG_2_SHORT_TICK_RATIO)"
                + "\n intraHz "+intraHz0
                + " = ("+tick0hz+" - "+tick1hz+") * "+shortTick + ")\n";
        return msg;
    }


    /**
     * Exceptions are caught and logged so that a bad input yields -1.
     *
     * @param hz
     * @param longTick
     * @param shortTick
     * @return interpolated hertz, or -1 on error
     */
    public final static int
    interpolateHz(final int[] hz, final int longTick, final int shortTick) {
        int intraHz = 0;
        if (hz == null || hz.length == 0) {
            intraHz = -1;
            Log.e(TAG, "interpolation of hz: longTick = " + longTick
                    + ", shortTick = " + shortTick
                    + "\n returning -1 because hz array of this signal is empty or null.\n");
        } else {
            int len = hz.length;
            if (len == 1) {
                intraHz = hz[0];
                // only one value to return
            } else {
                int hzTick = 0;
                int hzTick1 = 0;
                try {
                    // Same rules as the Double version, in int arithmetic.
                    if (len > longTick + 1) {
                        hzTick = hz[longTick];
                        hzTick1 = hz[longTick + 1];
                    } else {
                        // by interpolating we will only move up
                        // to the last (greatest) freq.
                        if (shortTick > 1) {
                            intraHz = -1;
                            return intraHz;
                        } else {
                            hzTick = hz[len - 2];
                            hzTick1 = hz[len - 1];
                        }
                    }
                    intraHz = hz[longTick] - (hzTick - hzTick1) * shortTick;
                } catch (Exception ex) {
                    try {
                        final String interp =
                                interpolationHzString(longTick, shortTick, hz, hzTick, hzTick1, intraHz);
                        final String msg =
                                interp
                                + "\n returning -1\n\n"
                                + OnAnyThread.IT.getStack(ex) + "\n";
                        Log.e(SoundUtil.TAG, msg);
                    } catch (Exception ex1) {
                        Log.e(SoundUtil.TAG, ex1 + "\n\n" + OnAnyThread.IT.getStack(ex1) + "\n returning -1\n");
                    }
                    intraHz = -1;
                }
            }
        }
        return intraHz;
    }

    private static String
    interpolationHzString(int longTick, int shortTick,
                          int[] hz,
                          int hzTick, int hzTick1,
                          int intraHz) throws Exception {
        String hzLen = (hz == null) ? "hz = null" : "hz[] length = " + hz.length;

        final String tick0hz  = OnAnyThread.format(hzTick,5);
        final String tick1hz  = OnAnyThread.format(hzTick1,5);
        final String intraHz0 = OnAnyThread.format(intraHz,5);
        String msg = TAG + ".interpolationHzString()"
                + " - 005\n interpolation"
                + " of hz: longTick = " + longTick + ", shortTick = " + shortTick
                + "\n " + hzLen
                + "\n intraHz = abs((hz[longTick] - hz[longTick+1])"
                + " * shortTick / LONG_2_SHORT_TICK_RATIO)"
                + "\n intraHz "+intraHz0
                + " = ("+tick0hz+" - "+tick1hz+") * "+shortTick + ")\n";
        return msg;
    }

    /**
     * Converts 7 commanded hz values, from 5000 to 20000 hz, into volts and back.
     * @param hzPerSec freq sampling rate
     * @param vPerSec volt sampling rate
     * @param vSize volt buffer size
     * @return expected and generated hz for display
     * @throws Exception
     */
    public final static String
    commandVoltsToHz(final int hzPerSec,final int vPerSec, final int vSize) throws Exception {
        StringBuffer buf = new StringBuffer();
        buf.append("\nvolt sampling rate: "+SoundUtil.samplingRateForDisplay(vPerSec));
        buf.append("\nfreq sampling rate: "+SoundUtil.samplingRateForDisplay(hzPerSec));
        // Frequencies above half the volt rate cannot be told apart from lower ones. At 44100 per
        // second the limit is 22050, so all seven values fit; at 32000 per second, 17500 and 20000
        // do not.
        buf.append(commandVoltsToHz(5000.0,vPerSec,hzPerSec,vSize));
        buf.append(commandVoltsToHz(7500.0,vPerSec,hzPerSec,vSize));
        buf.append(commandVoltsToHz(10000.0,vPerSec,hzPerSec,vSize));
        buf.append(commandVoltsToHz(12500.0,vPerSec,hzPerSec,vSize));
        buf.append(commandVoltsToHz(15000.0,vPerSec,hzPerSec,vSize));
        buf.append(commandVoltsToHz(17500.0,vPerSec,hzPerSec,vSize));
        buf.append(commandVoltsToHz(20000.0,vPerSec,hzPerSec,vSize));
        return ""+buf;
    }

    /**
     * Generates a sine wave for the expected hz and calculates the hz back
     * from the voltages.
     * @param expectedHz hz to generate and calculate back
     * @return expected and generated hz for display
     */
    public final static String
    commandVoltsToHz(double expectedHz,
                     int vsr, int fsr, int vSize) throws Exception {

        Log.d(TAG, "expectedHz = " + expectedHz + "\n");
        final double[] volts = hz2volt(
                expectedHz, SoundUtil.MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE, vSize, vsr);
        double[] hz = voltInt2hz(volts, vsr, fsr, vSize, true);
        StringBuffer buf = new StringBuffer();
        buf.append("\n expected hz: ");
        buf.append(OnAnyThread.forDisplay(expectedHz, 4));
        buf.append("\n generatd hz: ");
        buf.append(OnAnyThread.forDisplay(hz, 4));
        buf.append("\n");
        return ""+buf;
    }


    /**
     * Call the hz2volt(double,double,int,int) method for hz[longTick]
     *
     * @param hz hz values
     * @param longTick
     * @param maxVolt
     * @param voltSamplingSize
     * @param voltSamplingPerSec
     * @return voltage values representing a sine wave starting from the origin,
     *         or null on error
     */
    public final static double[]
    hz2volt(final double[] hz, final int longTick, final double maxVolt,
                  final int voltSamplingSize, final int voltSamplingPerSec) {
        double[] volts = null;
        if (hz == null || hz.length == 0) {
            // nothing to convert
        } else {
            try {
                // An out-of-range longTick is caught and logged, and null is returned.
                double hzVal = hz[longTick];
                volts = hz2volt(hzVal, maxVolt, voltSamplingSize, voltSamplingPerSec);
            } catch (Exception ex) {
                final String m = TAG + ".hz2volt(5-args)";
                final String s = ex + "\n" + OnAnyThread.IT.getStack();
                Log.e(m,s);
            }
        }
        return volts;
    }

    /**
     * Call the hz2volt(int,int,int,int,boolean) method with trace=false
     *
     * @param hz
     * @param maxVolt
     * @param voltSamplingSize
     * @param voltSamplingPerSec
     * @return int voltage values representing a sine wave starting from the origin,
     *         or null for a negative hz
     */
    public final static int[]
    hz2volt(final int hz, final int maxVolt, final int voltSamplingSize,
                  final int voltSamplingPerSec) {
        int[] voltages = null;
        // hz 0 still converts, giving all zeros.
        if (hz < 0) {
            // nothing to convert
        } else {
            try {
                voltages = hz2volt(hz, maxVolt, voltSamplingSize, voltSamplingPerSec, false);
            } catch (Exception ex) {
                final String m = TAG + "hz2volt(4-args, all int)";
                final String s = ex + OnAnyThread.IT.getStack(ex);
                Log.e(m, s);
            }
        }
        return voltages;
    }

    /**
     * @param hz
     * @param maxVolt
     * @param size size of the voltage array to be generated
     * @param ratePerSec sampling rate of the voltage samples
     * @param writeTrace
     * @return int voltage array representing a sine wave starting from the origin
     */
    public final static int[]
    hz2volt(final int hz, final int maxVolt,
                  final int size, final int ratePerSec, boolean writeTrace) {

        float timeInRadians = 0;
        float degreesInc = 360f * hz / ratePerSec;
        float radiansInc = degreesInc * NB_RADIANS_PER_DEGREE_FLOAT;
        final int[] voltages = new int[size];
        if (writeTrace) {
            final StringBuffer buf = new StringBuffer();
            buf.append("\n ratePerSec = " + ratePerSec
                    + ", size = " + size
                    + ", hz = " + hz
                    + ", degreesInc = " + degreesInc
                    + ", radiansInc = " + radiansInc);
        }
        for (int i = 0; i < size; i++) {
            // The cast truncates toward zero rather than rounding. Phase accumulates in float, so
            // rounding error over long arrays grows faster than in the double versions.
            voltages[i] = (int) (FloatMath.sin(timeInRadians) * maxVolt);
            timeInRadians += radiansInc;
        }
        return voltages;
    }

    /**
     * Call the hz2volt(double,double,int,int,boolean) method with trace=false
     *
     * @param hz
     * @param maxVolt
     * @param voltSamplingSize
     * @param voltSamplingPerSec
     * @return voltage values representing a sine wave starting from the origin,
     *         or null if hz is NaN
     */
    public final static double[]
    hz2volt(final double hz, final double maxVolt,
                  final int voltSamplingSize, final int voltSamplingPerSec) {
        double[] voltages = null;
        // Infinite hz is not filtered; the sine of an infinite phase is NaN.
        if (Double.isNaN(hz)) {
            // nothing to convert
        } else {
            try {
                voltages = hz2volt(hz, maxVolt, voltSamplingSize, voltSamplingPerSec, false);
            } catch (Exception ex) {
                final String m = TAG + "hz2volt(4-args,first 2 double)";
                final String s = ex + OnAnyThread.IT.getStack(ex);
                Log.e(m, s);
            }
        }
        return voltages;
    }

    /**
     * Generate the voltages of a sine wave.
     *
     * @param maxVolt
     * @param ratePerSec
     * @param size
     *        CAUTION: use size = maxBytes / bytesPerSample
     * @param hz
     * @param writeTrace
     * @return voltage array representing a sine wave starting from the origin
     */
    public final static double[]
    hz2volt(final double hz, final double maxVolt,
                  final int size, final int ratePerSec, boolean writeTrace) {

        double timeInRadians = 0;
        // 360 × hz / ratePerSec degrees per sample; 9000 Hz at 48000 gives 67.5 degrees.
        double degreesInc = 360.0 * hz / ratePerSec;
        double radiansInc = degreesInc * NB_RADIANS_PER_DEGREE_DOUBLE;
        final double[] voltages = new double[size];
        if (writeTrace) {
            final StringBuffer buf = new StringBuffer();
            buf.append("\n ratePerSec = " + ratePerSec
                    + ", size = " + size
                    + ", hz = " + hz
                    + ", degreesInc = " + degreesInc
                    + ", radiansInc = " + radiansInc);
        }
        for (int i = 0; i < size; i++) {
            voltages[i] = StrictMath.sin(timeInRadians) * maxVolt;  // radians
            timeInRadians += radiansInc;
        }
        return voltages;
    }

    public final static int[]
    calculateIntVoltagesUsingFloats(
                      final int len, final float voltsCalcHzValue,
                      final int voltsSamplingRatePerSec) {

        // 16-bit PCM max amplitude
        final int maxVoltInt = 32767;

        final int[] volts = hz2voltsIntUsingFloats(
                voltsCalcHzValue,
                maxVoltInt,
                len,
                voltsSamplingRatePerSec,
                false);
        return volts;
    }

    public final static short[]
    calculateShortVoltagesUsingDouble(final int len, final float voltsCalcHzValue,
                                 final int voltsSamplingRatePerSec) {
        final short[] volts = hz2voltsShortUsingDouble(
                voltsCalcHzValue,
                len,
                voltsSamplingRatePerSec,
                false);
        return volts;
    }

    /**
     *
     * @param hz : frequency of the sine wave
     * @param maxVoltInt : maximum voltage
     * @param size : size of the voltage array to be generated (CAUTION: use size = maxBytes / bytesPerSample)
     * @param ratePerSec : sampling rate of the voltage samples
     * @param writeTrace : not used
     * @return int[] voltage value representing a sine wave starting from the origin
     */
    public final static int[]
    hz2voltsIntUsingFloats(
            final float hz, final int maxVoltInt,
            final int size, final int ratePerSec, boolean writeTrace) {

        float timeInRadians = 0;

        float degreesInc = 360f * hz / ratePerSec;
        float radiansInc = degreesInc * NB_RADIANS_PER_DEGREE_FLOAT;

        final int[] voltages = new int[size];
        for (int i = 0; i < size; i++) {
            voltages[i] = Math.round(FloatMath.sin(timeInRadians) * maxVoltInt);
            timeInRadians += radiansInc;
        }

        return voltages;
    }

    /**
     *
     * @param hz : frequency of the sine wave
     * @param size : size of the voltage array to be generated (CAUTION: use size = maxBytes / bytesPerSample)
     * @param ratePerSec : sampling rate of the voltage samples
     * @param writeTrace : not used
     * @return short[] voltage value representing a sine wave starting from the origin
     */
    public final static short[]
    hz2voltsShortUsingDouble(
            final float hz, final int size, final int ratePerSec, boolean writeTrace) {

        double timeInRadians = 0;

        // Same phase step as 360 × hz / rate degrees. Amplitude 32111.66 rounds to at most 32112,
        // which fits in a short.
        double radiansInc = TWO_PI_DOUBLE * hz / ratePerSec;
        
        final short[] voltages = new short[size];
        for (int i = 0; i < size; i++) {                 
            double volt = Math.sin(timeInRadians) * conversionFromLessThanOneToShort;
            voltages[i] = (short) Math.round(volt);
            timeInRadians += radiansInc;
        }

        return voltages;
    }

    /**
     * @param len
     * @param voltsCalcHzValue
     * @param samplingRatePerSec
     * @return int[] volt converted directly from double sine wave values without first
     *         converting to a float value.
     */
    public final static int[]
    calcVoltagesDouble(final int len, final double voltsCalcHzValue,
            final int samplingRatePerSec) {

        // 16-bit PCM max amplitude
        final double MAX_VOLTAGE_FOR_TEST = 32767.0;
        final double[] doubleVolts = hz2voltsDouble(
                voltsCalcHzValue,
                MAX_VOLTAGE_FOR_TEST,
                len,
                samplingRatePerSec,
                false);
        int[] inputVolts16BitsInt = new int[doubleVolts.length];
        int i = 0;
        for (double iv : doubleVolts) {
            inputVolts16BitsInt[i++] = (int) Math.round(iv);
        }

        return inputVolts16BitsInt;
    }

    /**
     *
     * @param hz : frequency of the sine wave
     * @param maxVolt : maximum voltage
     * @param size : size of the voltage array to be generated (CAUTION: use size = maxBytes / bytesPerSample)
     * @param ratePerSec : sampling rate of the voltage samples
     * @param writeTrace
     * @return double[] voltage value representing a sine wave starting from the origin
     */
    public final static double[]
    hz2voltsDouble(
            final double hz, final double maxVolt,
            final int size, final int ratePerSec, boolean writeTrace) {

        double timeInRadians = 0;

        double degreesInc = 360.0 * hz / ratePerSec;
        double radiansInc = degreesInc * NB_RADIANS_PER_DEGREE_DOUBLE;

        final double[] voltages = new double[size];

        if (writeTrace) {
            final StringBuffer buf = new StringBuffer();
            buf.append("\n ratePerSec = " + ratePerSec
                    + ", size = " + size
                    + ", hz = " + hz
                    + ", degreesInc = " + degreesInc
                    + ", radiansInc = " + radiansInc);
        }
        for (int i = 0; i < size; i++) {
            voltages[i] = StrictMath.sin(timeInRadians) * maxVolt;  // radians
            timeInRadians += radiansInc;
        }

        return voltages;
    }


    public final static double[]
    backgroundNoise(final double maxVolt,
                final int size, double ratePerSec, boolean writeTrace,
                int cHighpassHzInt, double MIN_HZ_DOUBLE) {

        double timeInRadians = 0;
        // One frequency per call, uniform in [0, cHighpassHzInt) and raised to at least
        // MIN_HZ_DOUBLE. The samples form a pure sine in [-1, 1].
        double backgroundHz = cHighpassHzInt * Math.random();
        if (backgroundHz < MIN_HZ_DOUBLE)
        {
            backgroundHz = MIN_HZ_DOUBLE;
        }
        
        double degreesInc = 360.0 * backgroundHz / ratePerSec;
        
        double radiansInc = degreesInc * NB_RADIANS_PER_DEGREE_DOUBLE;

        final double[] voltages = new double[size];

        for (int i = 0; i < size; i++) {  
            double voltage = sineWaveRadiansDouble(timeInRadians);
            voltages[i] = voltage;
            timeInRadians += radiansInc;
        }

        return voltages;
    }

    
    public final static double
    hz2degrees(double rateSec, double hz) {
        // Degrees advanced per sample; 1000 Hz at 1/44100 s gives about 8.16.
        double degreesInc = 360.0 * hz * rateSec;
        return degreesInc;
    }
    /**
     *
     * @param rateSec
     * @param size
     * @param hz
     */
    public final static void
    testSine(double rateSec, int size, double hz) {

        double timeInDegrees = 0;
        double timeInRadians = 0;
        double degreesInc = 360.0 * hz * rateSec;
        double radiansInc = degreesInc * NB_RADIANS_PER_DEGREE_DOUBLE;

        StringBuffer buf = new StringBuffer();
        buf.append("\n rateSec = " + rateSec
                + ", size = " + size
                + ", hz = " + hz
                + ", degreesInc = " + degreesInc
                + ", radiansInc = " + radiansInc);
        for (int i = 0; i < size; i++) {
            double v1 = SoundUtil.sineWaveDegreesDouble(timeInDegrees);
            double v2 = SoundUtil.sineWaveRadiansDouble(timeInRadians);
            double delta = Math.abs(v1 - v2);
            // At i = 0 both sines are 0, so 0 / 0 is NaN and intValue reports 0. Where v1 is near
            // 0 the percentage becomes very large.
            double percent = delta / v1 * 100;
            int percentInt = (int) percent;
            buf.append("\n " + i + " timeInDegrees = "
                                    + OnAnyThread.left(""+timeInDegrees, 25)
                                    + ": "
                                    + OnAnyThread.left(""+v1, 25)
                                    + "\n "
                             + i + " timeInRadians = "
                                    + OnAnyThread.left(""+timeInRadians, 25)
                                    + ": "
                                    + OnAnyThread.left(""+v2, 25)
                                    + " delta % = " + percentInt
                    + "\n");
            timeInDegrees += degreesInc;
            timeInRadians += radiansInc;
        }
    }

    public final static double[]
    testHz2volt(double hz, int voltsSize, int C_VOLT_SAMPLES_PER_SEC_INT) {
        double[] volts;
        try {
            StringBuffer buf = new StringBuffer();
            buf.append("Sound.testHz2volt():");
            buf.append("\n double[] volts = hz2volt(9000D,max,1024,48000);");
            buf.append("\n double[] volts = hz2volt(hz,MAX_VOLT,VOLT_SAMPLING_SIZE,Settings.VOLT_SAMPLING_RATE);");
            buf.append("\n hz = " + hz);
            buf.append("\n MAX_VOLT = 1.0");
            buf.append("\n VOLT_SAMPLING_SIZE = " + voltsSize);
            buf.append("\n C_VOLT_SAMPLES_PER_SEC_INT = " + C_VOLT_SAMPLES_PER_SEC_INT);
            volts = hz2volt(hz, 1.0d, voltsSize, C_VOLT_SAMPLES_PER_SEC_INT);
            // Two periods plus one sample: 9000 Hz at 48000 gives round(10.67) + 1 = 12 values. hz
            // 0 gives an empty result because Long.MAX_VALUE casts to -1. A NaN hz makes hz2volt
            // return null, and this method then returns null.
            int lines = (int) Math.round(2 * C_VOLT_SAMPLES_PER_SEC_INT / hz);
            lines += 1;
            if (lines > volts.length) {
                lines = volts.length;
            }
            double[] voltsTrunc = new double[lines];
            for (int i = 0; i < lines; i++) {
                voltsTrunc[i] = volts[i];
                buf.append("\n volts[" + i + "] = "
                        + OnAnyThread.forDisplay(volts[i], 4));
            }
            volts = voltsTrunc;
            Log.d(SoundUtil.TAG, buf + "\n");
        } catch (Exception e) {
            Log.e(SoundUtil.TAG, OnAnyThread.IT.getStack());
            volts = null;
        }
        return volts;
    }

    public final static void
    testPcm2volt(boolean signed) throws Exception {

        StringBuffer buf = new StringBuffer();
        final byte[] twoBytes = new byte[2];
        // Bytes {1, 1} read as 257 and {1, -1} as -255 before scaling, with the high byte
        // sign-extended, for either value of signed.
        twoBytes[0] = 1;
        twoBytes[1] = 1;
        double v = pcm2voltIntDouble(twoBytes, signed);
        buf.append("\n signed=" + signed + "; [1]="+twoBytes[1]+", [0]="+twoBytes[0]+" = "+v);
        twoBytes[0] = 1;
        twoBytes[1] = -1;
        v = pcm2voltIntDouble(twoBytes, signed);
        buf.append("\n signed=" + signed + "; [1]="+twoBytes[1]+", [0]="+twoBytes[0]+" = "+v);

        Log.d(TAG, buf+"\n");
    }

    /**
     * Converts each volt to PCM bytes and back, logging the results.
     * @param volts
     * @param signed
     */
    public final static void
    testVolt2pcm2volt(double[] volts, boolean signed) {
        try {

            final StringBuffer buf = new StringBuffer();
            buf.append("MAX_PCM_AMPLITUDE = "+OnAnyThread.forDisplay(MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE, 4));

            for (int i = 0; i < volts.length; i++) {
                byte[] pcmBytes = SoundUtil.volt2pcmSignedLittleEndian(
                        volts[i], MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE);

                double voltInt = SoundUtil.pcm2voltIntDouble(pcmBytes,signed);

                buf.append("\n volts["+i+"] "+OnAnyThread.forDisplay(volts[i], 4)+" --> pcmBytes "
                        + pcmBytes[0] +" "+ pcmBytes[1]
                        +" --> volt int "+OnAnyThread.forDisplay(voltInt, 0)
                        +" --> fraction "+OnAnyThread.forDisplay(voltInt / MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE, 4)
                        );
            }

            Log.d(TAG, buf+"\n");

        } catch (Exception ex) {
            Log.e(TAG, OnAnyThread.IT.getStack());
        }
    }

    public final static void main(String[] args) {
        // -0.5 converts to -14745 and back to about -0.499995.
        double volt1 = -0.5;
        byte[] pcms;
        try {
            pcms = volt2pcmSignedLittleEndian(volt1, MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        int volt2;
        try {
            volt2 = SoundUtil.pcm2voltInt(pcms, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        double volt3;
        try {
            volt3 = SoundUtil.pcm2voltIntDouble(pcms, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        System.out.println("volt1 = " + volt1);
        System.out.println("volt2 = " + volt2);
        System.out.println("volt3 = " + volt3 + " (should be approx volt1)");
        System.out.println("pcms 0 1 = " + pcms[0] + " " + pcms[1]);
        System.out.println("MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE = " + MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE);

    }

    /**
     * Return the signed value if pcm data is signed, as a fraction of the max amplitude.
     * 
     * @param pcms byte array containing 1 or 2 pcm bytes;
     * @param signed
     * @return voltage value
     * @throws Exception 
     */
    public final static double
    pcm2voltIntDouble(byte[] pcms, boolean signed) throws Exception {
      int v = pcm2voltInt(pcms, signed);
      // This reverses the volt2pcm scaling: -14745 / 29490.3 ≈ -0.499995.
      double voltDouble = v / MAX_PCM_ADJUSTED_DOUBLE_PRIMITIVE;
      return voltDouble;
    }

    /**
     * Return the value of 1 or 2 little-endian pcm bytes.
     * 
     * @param pcms
     * @param signed only used for 1 byte
     * @return int voltage value
     * @throws Exception for any other number of bytes
     */
    public static int 
    pcm2voltInt(byte[] pcms, boolean signed) throws Exception {
        int nBytes = pcms.length;
        switch (nBytes) {
            case 1:
                if (signed) { return pcms[0]; } else { return (pcms[0] & 0xff); }
            case 2:
                // The shift sign-extends pcms[1], so a two-byte value is always signed whatever
                // signed says. pcms[0] is masked so its sign bit does not spread. Bytes 103 and
                // -58 give -58 << 8 | 103 = -14745.
                return (pcms[1] << 8 | (pcms[0] & 0xff));
            default:
                throw new Exception(TAG + ".pcm2voltInt(pcms[]): "
                        + "invalid nb bytes per sample; valid values are 1 and 2"
                        + "; pcms.length = " + pcms.length);
        }
    }
    
    public final static StringBuffer
    graph(final byte[] values, 
            final int nbLines, final int lenMax, final int type,
            final double rateSec, final int channels, 
            final int bytesPerSample, final boolean bigEndian) {
        StringBuffer buffer;
        try {
            // Reads two bytes per sample, low byte first, and drops a trailing partial sample. A
            // bytesPerSample below 2 reads past the end on the last sample; that is caught and the
            // trace text is returned instead.
            int lim = values.length/bytesPerSample;
            final double[] ds = new double[lim];
            for (int i = 0, j = 0; i < lim; i++) {
                double d = values[j+1] * 256.;
                ds[i] = (values[j] & 0xff) + d;
                j += bytesPerSample;
            }
            buffer = graph(ds,nbLines, lenMax, type, rateSec);
        } catch (Exception ex) {
            String s = OnAnyThread.IT.getStack(ex);
            Log.e(TAG,s);
            buffer = new StringBuffer(s);
        }
        return buffer;
    }

    public final static StringBuffer
    graph(final byte[] values,
            final int nbLines, final int lenMax, final int type, final double rateSec) {
        // Each byte is graphed as its own signed value.
        double[] ds = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            ds[i] = values[i];
        }
        return graph(ds,nbLines,lenMax,type, rateSec);
    }

    public final static StringBuffer
    graph(final double[] values, 
            final int nbLines, final int lenMax, final int type,
            final double rateSec) {
        StringBuffer buf = new StringBuffer();
        // The lock is taken before try, so finally only unlocks a lock this thread holds.
        LOCK.lock();
        try {
            if (values == null) {
                Log.e(TAG, "input param values[] is null; returning empty string.");
            } else {
                int len = values.length;
                if (len > lenMax) {
                    len = lenMax;
                }
                StringBuffer[] gr = new StringBuffer[nbLines];
                for (int i = 0; i < nbLines; i++) {
                    gr[i] = new StringBuffer(len);
                    for (int j = 0; j < len; j++) {
                        gr[i].append(" ");
                    }
                }
                double min = 0;
                double max = 0;
                if (type == KW_VOLT) {
                    double[] minmax = SoundUtil.getMinMax(values);
                    min = minmax[0];
                    max = minmax[1];
                }
                if (type == KW_HZ) {
                    min = 0;
                    max = 100000;
                }

                // Maps min..max onto rows 0..nbLines-1: row = round((value - min) × (nbLines - 1)
                // / (max - min)). With min -1, max 1 and 15 rows, r = 7 and a value of 0 lands on
                // row 7. For a type other than KW_VOLT or KW_HZ, min and max stay 0 and r is
                // infinite. KW_HZ values above 100000 give a row past the top; such exceptions are
                // caught below and return the empty buffer.
                final double d = min * -1;
                final double v = max + d;
                final double r = (nbLines - 1) / v;
                for (int i = 0; i < len; i++) {
                    final int gIdx = (int) Math.round((values[i] + d) * r);
                    gr[gIdx].setCharAt(i, 'X');
                }
                graphLine0(gr, type, rateSec);
                buf = new StringBuffer();
                int imax = Math.min(values.length, 100);
                buf.append(
                        "\nMin = "+min+"; Max = "+max+"; r = "+r+"; lenMax = "+lenMax+";"
                       +"\nvalues.length = "+values.length + "; qty listed in next line = "+imax
                        +"; qty graphed = " + len);
                buf.append("\n");
                // Printed from the top row down, so larger values appear higher.
                for (int i = gr.length - 1; i >= 0; i--) {
                    buf.append("\n" + gr[i]);
                }
            }
        } catch (Exception ex) {
             Log.e(TAG, OnAnyThread.IT.getStack(ex));
        } finally {
            LOCK.unlock();
        }
        return buf;
    }

    /**
     * Draws the axis line of the graph with time labels every 10 columns.
     */
    private final static void
    graphLine0(StringBuffer[] gr, final int type,
               final double rateSec) {

        int len = gr[0].length();

        int j = 0;
        // The axis is the middle row for KW_VOLT and the bottom row otherwise. Only blanks become
        // '-', so plotted X marks stay visible.
        if (type == KW_VOLT) {
            j = gr.length/2;
        }
        StringBuffer buf = gr[j];
        for (int i = 0; i < len; i++) {
            if (buf.charAt(i) == ' ') {
                buf.setCharAt(i, '-');
            }
        }

        if (type == KW_VOLT) {
            int          i     = 0;
            double          qi    = 0;
            int step = 10;
            while (i < buf.length()) {
                String s = ""+qi;
                try { s = OnAnyThread.format(qi,1); } catch (Exception ex) {}
                s += " m";
                SoundUtil.setChars(buf, s, i);
                i  += step;
                // Labels every 10 columns in milliseconds; at 1/48000 s per sample, column 10 is
                // about 0.2 ms.
                qi = 1000*rateSec*i;
            }
        } else {
            int i = 0;
            double qi = 0;
            int step = 10;
            while (i < buf.length()) {
                long qiRounded = Math.round(qi);
                SoundUtil.setChars(buf, qiRounded+" s", i);
                i += step;
                // Labels in seconds, rounded to whole numbers.
                qi = rateSec * i;
            }
        }
    }

    private final static void
    setChars(final StringBuffer buf, final String s, final int pos) {
        try {
            // A label is written only if it fits with at least one column to spare and covers no
            // 'X'; otherwise it is left out entirely.
            if (s.length() + pos + 1 < buf.length()) {
                for (int i = 0; i < s.length(); i++) {
                    if (buf.charAt(pos+i) == 'X') {
                        return;
                    }
                }
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    buf.setCharAt(pos+i,c);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, OnAnyThread.IT.getStack(ex));
        }
    }

    /**
     * Converts at most the first 20 two-byte PCM samples to volts.
     * @param pcms
     * @param signed
     * @return volts
     * @throws Exception 
     */
    public final static double[]
    pcms2voltInt(byte[] pcms, boolean signed) throws Exception {
        byte[] pcmBytes = new byte[2];
        int vlen = pcms.length / 2;

        // At most 20 samples are converted and an odd final byte is ignored. Each sample is logged
        // along with its round trip through volt2pcm.
        int limit = 20;
        if (vlen > limit) { vlen = limit; }
        double[] volts = new double[vlen];
        for (int i = 0, j = 0; i < pcms.length - 1 && j < vlen; i += 2) {
            pcmBytes[0] = pcms[i];
            pcmBytes[1] = pcms[i+1];

            double v = pcm2voltIntDouble(pcmBytes,signed);
            Log.d(SoundUtil.TAG, 
                    "volts["+j+"] = "+v+" <-- PCM sample bytes "
                    +OnAnyThread.forDisplay(pcmBytes,0)
                    +" --> PCM "+OnAnyThread.forDisplay(SoundUtil.volt2pcm(v),1) );            
            volts[j++] = v;
        }
        return volts;
    }

    /**
     * @param pcms
     * @param voltSamplesPerSec
     * @param freqSamplesPerSec
     * @param signed
     * @return hz values, or null if graphing the pcms fails
     * @throws Exception
     */
    public final static double[]
    testPcms2hz(final byte[] pcms,
            final int voltSamplesPerSec,
            final int freqSamplesPerSec,
            final boolean signed) throws Exception {

        try {
            Log.d(TAG, graph(pcms, 15, 100, KW_VOLT,1./voltSamplesPerSec, 1, 2, false) + "\n");
        } catch (Exception ex) {
            Log.e(TAG, ex+"\n"+OnAnyThread.IT.getStack(ex) + "\n");
            return null;
        }
        double[] voltsInt = pcms2voltInt(pcms, signed);
        int hzSamplingPerSec = freqSamplesPerSec;
        // voltsInt holds at most 20 values here, fewer than the 1024 window. So when multiples is
        // above 20, voltInt2hz returns null.
        double[] hz = voltInt2hz(voltsInt, voltSamplesPerSec, hzSamplingPerSec, 1024, true);
        StringBuffer buf = new StringBuffer();
        buf.append("voltsInt from pcms2voltsInt(pcms), voltsInt.length = "
                + (voltsInt==null?" (null)":voltsInt.length));
        buf.append("\n voltSamplesPerSec = "+voltSamplesPerSec);
        buf.append("\n hzSamplingPerSec = "+hzSamplingPerSec);
        buf.append("\n voltsInt = "+(voltsInt==null ? 
                    " (null)" : OnAnyThread.forDisplay(voltsInt, 0)+
                            graph(voltsInt, 15, 1024, KW_VOLT, 1./voltSamplesPerSec)
                    ));
        buf.append("\n");
        buf.append("\n hz.length = "+(hz==null ? " (null)" : hz.length));
        buf.append("\n hz = "+(hz == null ? " (null)" : OnAnyThread.forDisplay(hz,4)));
        buf.append("\n");
        Log.d(TAG, buf.toString());
        return hz;
    }

    /**
     *
     * @param voltsInt
     * @param voltSamplesPerSec
     * @param freqSamplesPerSec
     * @param voltsSize
     * @param withTrace
     * @return hz values, or null if there are too few volt values
     * @throws Exception
     */
    public final static double[]
    voltInt2hz(final double[] voltsInt,
            final int voltSamplesPerSec,
            final int freqSamplesPerSec,
            final int voltsSize,
            final boolean withTrace) throws Exception {

        // Integer division gives one hz value per multiples volt samples, e.g. 48000 / 100 = 480.
        // freqSamplesPerSec must be positive and no greater than voltSamplesPerSec. Otherwise
        // multiples is 0 and the division below throws ArithmeticException.
        int multiples = voltSamplesPerSec/freqSamplesPerSec;
        if (withTrace) {
            Log.d(TAG, "withTrace - \n"
                    + " vSamplingPerSec = "+voltSamplesPerSec+"\n"
                    + " hzSamplingPerSec = "+freqSamplesPerSec+"\n"
                    + " multiples = vSamplingPerSec / hzSamplingPerSec = "+multiples+"\n"
                    + " voltsInt.length = " + voltsInt.length + "\n"
                    + " volts size = "+voltsSize+"\n"
                  );
        }
        int hzSize = voltsInt.length / multiples; // elements to process
        // There are fewer volts than one step. The result is null if they also fall short of one
        // window of voltsSize; otherwise a single hz value is computed.
        if (hzSize <= 0) {
            if (voltsInt.length < voltsSize) {
                if (withTrace) {
                    Log.d(TAG, "insufficient volt values: hzSize = "
                      + hzSize + " = voltsInt.length / multiples; "
                      + "hz value cannot be calculated from voltage values.\n"
                      + " voltsInt.length = " + voltsInt.length + "\n"
                      + " volts size = " + voltsSize + "\n"
                      + " Returning hz array = null.\n"
                      + OnAnyThread.IT.getStack() + "\n");
                }
                return null;
            }
            if (withTrace) {
                Log.d(TAG, "withTrace small but sufficient volt array: hzSize = "
                      + hzSize + " = voltsInt.length / multiples; set to 1\n");
            }
            hzSize = 1;
        }        
        final double[] hzf = new double[hzSize];
        double[] volts1Int = new double[voltsSize];
        int j = 0;
        for (int i = 0; i < voltsInt.length; i += multiples) {
            // Windows start every multiples samples and are voltsSize long, so they overlap when
            // voltsSize > multiples. Near the end extractBuffer returns a shorter window, which
            // changes the bin width inside volt2hzFft. Each window is a fresh array, so the
            // transform never overwrites voltsInt.
            volts1Int = extractBuffer(voltsInt,i,voltsSize);
            if (j< hzf.length) {
                hzf[j] = volt2hzFft(volts1Int,voltSamplesPerSec);
                if (withTrace) {
                    try {
                        Log.d(TAG, "\nvoltFraction2hz(volts1Int,vSamplingPerSec) --> hzf["+j+"]=" 
                                + OnAnyThread.format(hzf[j], 4)+";"
                                + "\n volts1Int.length=" + volts1Int.length          +";"
                                + "\n volts1Int = " + OnAnyThread.forDisplay(volts1Int,1)
                                +"\n"
                                );
                    } catch (Exception ex) {
                        Log.e(TAG, OnAnyThread.IT.getStack(ex));
                        break;
                    }
                }
                ++j;
            } else {
                break;
            }
        } //for i
        return hzf;
    }

    public final static double[]
    extractBuffer(final double[] array, final int rank, final int bufferSize) {

        // rank must not exceed array.length; a larger rank makes size negative and the allocation
        // throws NegativeArraySizeException.
        int size = Math.min(array.length-rank, bufferSize);
        double[] extracted = new double[size];
        for (int j = rank, i = 0; i < size; i++) {
            extracted[i] = array[j++];
        }
        return extracted;
    }

    public final static byte[]
    getPcm(final Double[] hz, final double hzSamplingSec, final double pcmSamplingSec) throws Exception {
        byte[] pcms = null;
        if (hz == null || hz.length == 0) {
            // nop
        } else {
            // A single value gives a steady tone lasting one sweep.
            if (hz.length == 1) {
                pcms = hz2pcm(hz[0],hz[0],hzSamplingSec,pcmSamplingSec,2);
            } else {
                int size = 0;
                ArrayList<byte[]> byteArrays = new ArrayList<byte[]>();
                int lim = hz.length - 1;
                // Segment i sweeps from hz[i] to hz[i+1]; the last segment stays at hz[last].
                for (int i = 0; i <= lim; i++) {
                    // A null element throws NullPointerException on unboxing, and it propagates to
                    // the caller.
                    double freq1 = hz[i];
                    double freq2 = (i < lim) ? hz[i+1] : freq1;
                    byte[] pcms1 = SoundUtil.hz2pcm(
                            freq1, freq2,
                            hzSamplingSec,
                            pcmSamplingSec,
                            2);
                    byteArrays.add(pcms1);
                    size += pcms1.length;
                }
                double f1 = hz[hz.length-2];
                double f2 = hz[hz.length-1];
                // The tail repeats the last step once more: {2000, 3000} gives f3 = 4000. f3 is
                // raised to at least 1000, so {1000, 800} sweeps from 800 to 1000.
                double f3 = f2 + (f2-f1);
                if (f3 < 1000) { f3 = 1000; }
                byte[] pcms1 = hz2pcm(f2,f3,hzSamplingSec,pcmSamplingSec,2);
                // Only the first half of the tail is kept, rounded down to an even byte count so
                // no two-byte sample is split.
                int ext = getFreqExtensionLen(pcms1.length, 50);
                if (ext > pcms1.length)      { ext = pcms1.length; }
                if (ext < pcms1.length) {
                    byte[] pcms2 = new byte[ext];
                    for (int i = 0; i < ext; i++) {
                        pcms2[i] = pcms1[i];
                    }
                    pcms1 = pcms2;
                }
                byteArrays.add(pcms1);
                size += pcms1.length;
                pcms = new byte[size];
                int j = 0;
                for (byte[] by : byteArrays) {
                    for (int i = 0; i < by.length; i++, j++) {
                        pcms[j] = by[i];
                    }
                }
            }
        }
        return pcms;
    }

    private final static int getFreqExtensionLen(final int len1, final int percent) {
        // 175 bytes at 50% give 87, trimmed to 86. The result is never negative; a length of 0 or
        // less returns 0.
        int len = len1 * percent / 100;
        if (len > len1) {
            len = len1;
        }
        if (len <= 0) {
            return 0;
        } else {
            // make the length an even number
            int m = len % 2;
            while (m != 0 && len > 0) {
                if (--len > 0) {
                    m = len % 2;
                }
            }
            return len;
        }
    }

    public final static byte[]
    getPcm(final float[] hz, final float hzSamplingSec, final float pcmSamplingSec) throws Exception {
        byte[] pcms = null;
        if (hz == null || hz.length == 0) {
            // nop
        } else {
            if (hz.length == 1) {
                pcms = hz2pcm(hz[0],hz[0],hzSamplingSec,pcmSamplingSec,2);
            } else {
                int size = 0;
                ArrayList<byte[]> byteArrays = new ArrayList<byte[]>();
                int lim = hz.length - 1;
                for (int i = 0; i <= lim; i++) {
                    // Same steps as getPcm(Double[]), with the floats widened to double.
                    double freq1 = hz[i];
                    double freq2 = (i < lim) ? hz[i+1] : freq1;
                    byte[] pcms1 = SoundUtil.hz2pcm(
                            freq1, freq2,
                            hzSamplingSec,
                            pcmSamplingSec,
                            2);
                    byteArrays.add(pcms1);
                    size += pcms1.length;
                }
                double f1 = hz[hz.length-2];
                double f2 = hz[hz.length-1];
                double f3 = f2 + (f2-f1);
                if (f3 < 1000) { f3 = 1000; }
                byte[] pcms1 = hz2pcm(f2,f3,hzSamplingSec,pcmSamplingSec,2);
                int ext = getFreqExtensionLen(pcms1.length, 50);
                if (ext > pcms1.length)      { ext = pcms1.length; }
                if (ext < pcms1.length) {
                    byte[] pcms2 = new byte[ext];
                    for (int i = 0; i < ext; i++) {
                        pcms2[i] = pcms1[i];
                    }
                    pcms1 = pcms2;
                }
                byteArrays.add(pcms1);
                size += pcms1.length;
                pcms = new byte[size];
                int j = 0;
                for (byte[] by : byteArrays) {
                    for (int i = 0; i < by.length; i++, j++) {
                        pcms[j] = by[i];
                    }
                }
            }
        }
        return pcms;
    }    

    public final static byte[]
    getPcmSI(final int[] hz, final double hzSamplingSec, final double pcmSamplingSec) throws Exception {
        byte[] pcms = null;
        if (hz == null || hz.length == 0) {
            // nop
        } else {
            if (hz.length == 1) {
                pcms = hz2pcm(hz[0],hz[0],hzSamplingSec,pcmSamplingSec,2);
            } else {
                int size = 0;
                ArrayList<byte[]> byteArrays = new ArrayList<byte[]>();
                int lim = hz.length - 1;
                for (int i = 0; i <= lim; i++) {
                    // Same steps as getPcm(Double[]), with int frequencies.
                    int freq1 = hz[i];
                    int freq2 = (i < lim) ? hz[i+1] : freq1;
                    byte[] pcms1 = SoundUtil.hz2pcm(
                            freq1, freq2,
                            hzSamplingSec,
                            pcmSamplingSec,
                            2);
                    byteArrays.add(pcms1);
                    size += pcms1.length;
                }
                int f1 = hz[hz.length-2];
                int f2 = hz[hz.length-1];
                int f3 = f2 + (f2-f1);
                if (f3 < 1000) { f3 = 1000; }
                byte[] pcms1 = hz2pcm(f2,f3,hzSamplingSec,pcmSamplingSec,2);
                int ext = getFreqExtensionLen(pcms1.length, 50);
                if (ext > pcms1.length)      { ext = pcms1.length; }
                if (ext < pcms1.length) {
                    byte[] pcms2 = new byte[ext];
                    for (int i = 0; i < ext; i++) {
                        pcms2[i] = pcms1[i];
                    }
                    pcms1 = pcms2;
                }
                byteArrays.add(pcms1);
                size += pcms1.length;
                pcms = new byte[size];
                int j = 0;
                for (byte[] by : byteArrays) {
                    for (int i = 0; i < by.length; i++, j++) {
                        pcms[j] = by[i];
                    }
                }
            }
        }
        return pcms;
    }

    /**
     * @param hz
     * @return the greatest positive hz value, or 0
     */
    public static Double
    getMaxHz(final Double[] hz) {
        // Starts at 0, so null, empty or all-negative input gives 0. A null element throws
        // NullPointerException on unboxing.
        double maxd = 0;
        final Double mm;
        if (hz == null) {
            mm  = maxd;
        } else {
            for (int i=0;i<hz.length;i++) {
                if (hz[i] > maxd) {
                    maxd = hz[i];
                }
            }
            mm = maxd;
        }
        return mm;
    }

    /**
     * @param hz
     * @return the greatest positive hz value, or 0
     */
    public static int
    getMaxHz(final int[] hz) {
        // Starts at 0, so null, empty or all-negative input gives 0.
        int maxd = 0;
        if (hz != null) {
            for (int i=0;i<hz.length;i++) {
                if (hz[i] > maxd) {
                    maxd = hz[i];
                }
            }
        }
        return maxd;
    }
    
}
