/*
 * Collects helpers for number, time and byte-count formatting, rendering arrays and strings for
 * logs, base conversion, display orientation, resource lookups with fallbacks, and the stored
 * license check result. The shared NumberFormat instances are locked on themselves at every use,
 * so that setting fraction digits and formatting happen as one step; date formats are created
 * fresh on each call. The only instance field any method writes is currentOrientation:
 * inferCurrentOrientation sets it, both setConfigurationDependents overloads lead to it, and the
 * shared instance IT carries it. License and first-run calls are passed on to Installation and
 * OnBgThread, and abend passes its message to OnUiThread on the activity's UI thread.
 */
package com.dorvotia.android.util.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public final class OnAnyThread {

	/**
	 * Shared instance for the non-static helpers, and so the holder of the currentOrientation that
	 * they update.
	 */
	public static final OnAnyThread IT = new OnAnyThread();

	/**
	 * Built once in the default locale at class load. Their fraction-digit settings are changed
	 * per call, so every use in this class locks the instance first.
	 */
	private static final NumberFormat NF  = NumberFormat.getInstance();
	private static final NumberFormat NFI = NumberFormat.getIntegerInstance();

	/**
	 * Half-width of the band that isNearZero treats as zero.
	 */
	public static final double EPSILON       =  1e-12;
	public static final double MINUS_EPSILON = -1e-12;

	/** Name of the private file that keeps the license check result. */
	static final String INSTALLATION2 = "INSTALLATION2";

	/**
	 * The band is strict: 5e-13 and -5e-13 count as zero, but 1e-12 does not. NaN fails every
	 * comparison and gives false.
	 */
	public static boolean isNearZero(double d) {
		return d == 0 || d > -EPSILON && d < EPSILON;
	}

	@SuppressWarnings("deprecation")
	public static Display getDisplay(Activity activity) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display di = wm.getDefaultDisplay();
		return di;
	}//getDisplay

	/**
	 * Updates currentOrientation from the given configuration.
	 */
	public void setConfigurationDependents(Configuration config, Activity activity) {
		inferCurrentOrientation(config.orientation, activity);
	}//setConfigurationDependents

	/**
	 * Updates currentOrientation from the configuration of the given activity.
	 */
	public void setConfigurationDependents(Activity activity) {
		this.setConfigurationDependents(getConfig(activity), activity);
	}

	/**
	 * Configuration of the activity's resources.
	 */
	public Configuration getConfig(Activity activity) {
		return activity.getResources().getConfiguration();
	}

	/**
	 * Reads the system configuration through Settings.System.
	 */
	public Configuration getConfig(Context context) {
		Configuration outConfig = new Configuration();
		// Fills a new, otherwise default Configuration from the system settings rather than from
		// an activity's resources, so fields those settings do not supply keep their defaults.
		Settings.System.getConfiguration(context.getContentResolver(), outConfig);
		return outConfig;
	}

	public Locale getCurrentLocaleOrDefault(Context context) {
		Configuration outConfig = getConfig(context);
		// A null locale in the settings-based configuration falls back to the JVM default locale.
		return outConfig.locale == null ? Locale.getDefault() : outConfig.locale;
	}

	public Locale getCurrentLocaleOrDefault(Activity activity) {
		Configuration outConfig = getConfig(activity);
		return outConfig.locale == null ? Locale.getDefault() : outConfig.locale;
	}

	/**
	 * Volatile, so a thread reading it sees the value most recently written by
	 * inferCurrentOrientation, whichever thread made that call.
	 */
	public volatile int currentOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Infers the orientation from the given value or the activity's configuration,
	 * falling back to comparing the display's width and height.
	 */
	@SuppressWarnings("deprecation")
	public int inferCurrentOrientation(int configOrientation, Activity activity) {
		// Order of precedence: a defined value passed in wins; otherwise the activity's
		// configuration; only when both are undefined is the display size used.
		if (configOrientation == Configuration.ORIENTATION_UNDEFINED) {
			Configuration config = getConfig(activity);
			if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
				Display di = getDisplay(activity);
				currentOrientation = di.getOrientation();
				if (configOrientation == Configuration.ORIENTATION_UNDEFINED) {
					// The final value comes from the display's shape. For example, 1080 wide and
					// 1920 high gives portrait, 1920 by 1080 gives landscape, and equal sides give
					// square.
					if (di.getWidth() == di.getHeight()) {
						currentOrientation = Configuration.ORIENTATION_SQUARE;
					} else if (di.getWidth() < di.getHeight()) {
						currentOrientation = Configuration.ORIENTATION_PORTRAIT;
					} else { // di.getWidth() > di.getHeight(), not equality
						currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			} else {
				currentOrientation = config.orientation;
			}
		} else {
			currentOrientation = configOrientation;
		}
		return currentOrientation;
	}//inferCurrentOrientation

	public static String format(double f, int nbDecimals) {
		// Setting the digits and formatting must happen under one lock, or another thread could
		// change the digits between the two steps. With two decimals and a US default locale,
		// 1234.5 becomes "1,234.50".
		synchronized(NF) {
			NF.setMaximumFractionDigits(nbDecimals);
			NF.setMinimumFractionDigits(nbDecimals);
			return NF.format(f);
		}
	}

	public static String format(float f, int nbDecimals) {
		synchronized(NF) {
			NF.setMaximumFractionDigits(nbDecimals);
			NF.setMinimumFractionDigits(nbDecimals);
			return NF.format(f);
		}
	}

	public static String format(long iLong) {
		synchronized(NFI) {
			// Integer formatting in the default locale, for example 1234567 as "1,234,567" in a US
			// locale.
			return NFI.format(iLong);
		}
	}

	/**
	 * A failure does not propagate: the exception text and the inputs are returned in place of the
	 * number, so a log line still gets written.
	 */
	public static String forDisplay(double d, int nbDecimals) {
		String s;
        try {
        	s =  format(d, nbDecimals);
		} catch (Exception ex){
            s =  (ex + "; double = " + d + ", nbDecimals = " + nbDecimals);
		}
		return s;
	}

	public static String forDisplay(float d, int nbDecimals) {
		String s;
        try {
        	s =  format(d, nbDecimals);
		} catch (Exception ex){
            s =  (ex + "; float d = " + d + ", nbDecimals = " + nbDecimals);
		}
		return s;
	}

	public static String forDisplay(int d, int nbDecimals) {
		String s;
        try {
        	// An int argument resolves to the float overload of format, the most specific match
        	// that takes an int through widening.
        	s =  format(d, nbDecimals);
		} catch (Exception ex){
            s =  (ex + "; int = " + d + ", nbDecimals = " + nbDecimals);
		}
		return s;
	}

	/**
	 * Locks the class and then NFI. If formatting throws, the result falls back to plain decimal
	 * text with no grouping.
	 */
	public static synchronized String formatForDisplay(int i) {
		String s;
        try {
        	synchronized (NFI) {
        		s =  NFI.format(i);
        	}
		} catch (Exception ex){
        	s =  "" + i;
		}
		return s;
	}

	public static synchronized String formatForDisplay(float f, int nbDecimals) {
		String s;
        try {
        	// NF's lock, as in format, so that no other caller changes the digits before this one
        	// is formatted.
        	synchronized (NF) {
        		NF.setMaximumFractionDigits(nbDecimals);
        		NF.setMinimumFractionDigits(nbDecimals);
        		s =  NF.format(f);
        	}
		} catch (Exception ex){
        	// Same fallback as the int form: unformatted float text when formatting fails.
        	s =  "" + f;
		}
		return s;
	}

	public static synchronized String formatForDisplay(double f, int nbDecimals) {
		String s;
        try {
        	synchronized (NF) {
        		NF.setMaximumFractionDigits(nbDecimals);
        		NF.setMinimumFractionDigits(nbDecimals);
        		s =  NF.format(f);
        	}
		} catch (Exception ex){
        	s =  "" + f;
		}
		return s;
	}

	public static final String NUMBERS_SEPARATOR = "; ";//TODO move to resources or parameters

	/**
	 * Returns the contents of the specified array as a formatted string.
	 */
	public static String forDisplay(byte[] array, int nbDecimals) {
		// Null and empty arrays get the words "null" and "empty". Otherwise each byte goes through
		// the float overload of formatForDisplay and is followed by a space, so the text ends with
		// a trailing space.
		String s;
		if (array == null) {
			s =  "null";
		} else if (array.length == 0) {
			s =  "empty";
		} else {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i<array.length; i++) {
				buf.append(formatForDisplay(array[i], nbDecimals) + " ");
			}

			s =  buf.toString();
		}
		return s;
	}

	/**
	 * Returns the contents of the specified array as a formatted string.
	 */
	public static String forDisplay(int[] arrayFis) {
		String s;
		if (arrayFis == null) {
			s =  "null";
		} else if (arrayFis.length == 0) {
			s =  "empty";
		} else {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i<arrayFis.length; i++) {
				// Each value is followed by the separator, so the last one is too: {1000, 2} gives
				// "1,000; 2; " in a US locale.
				buf.append(formatForDisplay(arrayFis[i]) + NUMBERS_SEPARATOR);
			}

			s =  buf.toString();
		}
		return s;
	}

	/**
	 * Returns the contents of the specified array as a formatted string.
	 */
	public static String forDisplay(double[] array, int nbDecimals) {
		String s;
		if (array == null) {
			s =  "null";
		} else if (array.length == 0) {
			s =  "empty";
		} else {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i<array.length; i++) {
				buf.append(formatForDisplay(array[i], nbDecimals) + " ");
			}

			s =  buf.toString();
		}
		return s;
	}

	/**
	 * Returns the contents of the specified array as a formatted string.
	 */
	public static String forDisplay(Double[] array, int nbDecimals) {
		String s;
		if (array == null) {
			s =  "null";
		} else if (array.length == 0) {
			s =  "empty";
		} else {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i<array.length; i++) {
				// A Double is unboxed into the double overload. A null element is shown by its
				// index instead, for example "[2]=null ".
				if (array[i] != null) {
					buf.append(formatForDisplay(array[i], nbDecimals) + " ");
				} else {
					buf.append("[" + i + "]=null ");
				}
			}

			s =  buf.toString();
		}
		return s;
	}

	/**
	 * Returns the contents of the specified array as a formatted string.
	 */
	public static String forDisplay(double[][] array, int nbDecimals) {
		String s;
		if (array == null) {
			s =  "null";
		} else {
			StringBuffer buf = new StringBuffer();

			// Rows are printed one after another, each followed by " - ". There is no "empty"
			// case, so an array with no rows gives "".
			for (int i = 0; i<array.length; i++) {
				for (int j = 0; j<array[i].length; j++) {
					buf.append(formatForDisplay(array[i][j], nbDecimals) + " ");
				}
				buf.append(" - ");
			}

			s =  buf.toString();
		}
		return s;
	}

	/**
	 * Returns the contents of the specified array as a formatted string.
	 */
	public static String forDisplay(Double[][] array, int nbDecimals) {
		String s;
		if (array == null) {
			s =  "null";
		} else {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i<array.length; i++) {
				for (int j = 0; j<array[i].length; j++) {
					buf.append(formatForDisplay(array[i][j], nbDecimals) + " ");
				}
				buf.append(" - ");
			}

			s =  buf.toString();
		}
		return s;
	}

	/**
	 * Returns something like +11:59:59 or -00:00:01
	 */
	public String millisToSignHhMmSs(long millis) {
		// The sign is taken first and the rest works on the magnitude. For example, -3723000 is 1
		// hour, 2 minutes and 3 seconds, which gives "-01:02:03"; leftover milliseconds are
		// dropped.
		boolean plus = millis >= 0;
		if (!plus) { millis *= (-1); }
		// Hours are not limited to 24 or to two digits: 100 hours shows as "100".
		long hh = (millis/3600000);//3600 * 1000 = 3600000 milliseconds in an hour
		long hhMillis = hh * 3600000;
		long restMillis = millis - hhMillis;
		long mm = restMillis / 60000; //60000 milliseconds in a minute
		long mmMillis = 60000 * mm;
		restMillis = restMillis - mmMillis;
		long ss = restMillis/1000; //1000 milliseconds in a second

		return (plus ? "+" : "-") + positiveIntToTwoChars(hh) + ":" + positiveIntToTwoChars(mm) + ":" + positiveIntToTwoChars(ss);
	}

	/**
	 * Returns something like +11:59 or -00:01
	 */
	public String millisToSignHhMm(int millis) {
		boolean plus = millis >= 0;
		if (!plus) { millis *= (-1); }
		// Same split as the long version, done in int arithmetic; 5400000 gives "+01:30".
		int hh = (millis/3600000);//3600 * 1000 = 3600000 milliseconds in an hour
		int hhMillis = hh * 3600000;
		int restMillis = millis - hhMillis;
		int mm = restMillis / 60000; //60000 milliseconds in a minute

		return (plus ? "+" : "-") + positiveIntToTwoChars(hh) + ":" + positiveIntToTwoChars(mm);
	}

	/**
	 * Returns something like +11:59 or -00:01
	 */
	public String millisToSignHhMm(long millis) {
		boolean plus = millis >= 0;
		// Seconds and milliseconds are dropped: 119999 is 1 minute 59.999 seconds and gives
		// "+00:01".
		if (!plus) { millis *= (-1); }
		long hh = (millis/3600000);//3600 * 1000 = 3600000 milliseconds in an hour
		long hhMillis = hh * 3600000;
		long restMillis = millis - hhMillis;
		long mm = restMillis / 60000; //60000 milliseconds in a minute

		return (plus ? "+" : "-") + positiveIntToTwoChars(hh) + ":" + positiveIntToTwoChars(mm);
	}

	/**
	 * Returns something like 11:59:59.999 or -00:00:01.000
	 */
	public String millisToHhMmSsMil(long millis) {
		// Positive values get no sign here, unlike the millisToSign forms. For example, 3723045
		// splits into 1 hour, 2 minutes, 3 seconds and 45 milliseconds, giving "01:02:03.045".
		boolean plus = millis >= 0;
		if (!plus) { millis *= (-1); }
		long hh = (millis/3600000);//3600 * 1000 = 3600000 milliseconds in an hour
		long hhMillis = hh * 3600000;
		long restMillis = millis - hhMillis;
		long mm = restMillis / 60000; //60000 milliseconds in a minute
		long mmMillis = 60000 * mm;
		restMillis = restMillis - mmMillis;
		long ss = restMillis/1000; //1000 milliseconds in a second
		long ssMillis = 1000 * ss;
		restMillis = restMillis - ssMillis;

		return (plus ? "" : "-") + positiveIntToTwoChars(hh) + ":" + positiveIntToTwoChars(mm) + ":" + positiveIntToTwoChars(ss) + "."+positiveIntTo3Chars(restMillis);
	}

	/** for time instead of "yyyy-mm-dd HH:mm:ss" ISO 8601 yyyyMMddHHmmss */
	public static final String TIMESTAMP_FORMAT_FOR_DB = "yyyyMMddHHmmss";
	public static final String timestampFormatForFilenameSegment = "yyyyMMdd-HHmmss-SSS";
	/**
	 * @return current UTC time as a filename segment ending in -GMT
	 */
	public static String getTimestampForFilename(){
		// A new formatter per call, since SimpleDateFormat keeps state while formatting and is not
		// safe to share between threads. Locale.US keeps the digits ASCII, which matters for file
		// names.
		SimpleDateFormat sdf = new SimpleDateFormat(timestampFormatForFilenameSegment, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date())+"-GMT";
	}

	/**
	 * @return current UTC time in yyyyMMddHHmmss format
	 */
	public static long getTimestampForDb(){
		SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT_FOR_DB, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String s = sdf.format(new Date());
		// The fourteen digits of yyyyMMddHHmmss fit in a long, so the timestamp can be stored and
		// sorted as a number.
		long l = Long.parseLong(s);
		return l;
	}

	/**
	 * @return yyyyMMddHHmmss format of the provided millis, or 0 if 0 or negative millis provided
	 */
	public static long getTimestampForDb(long millis){
		long l = 0;
		// Same UTC formatting as the no-argument form, but for the given instant.
		if(millis > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT_FOR_DB, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String s = sdf.format(new Date(millis));
			l = Long.parseLong(s);
		}
		return l;
	}

	public String positiveIntTo3Chars(long i) {
		String s = "" + i;
		// Pads to three digits: 7 becomes "007", 42 becomes "042", and 345 is unchanged.
		if (i < 10) { s = "00"+s; } else if (i < 100 && i > 9) { s = "0"+s; }
		return s;
	}

	public String positiveIntToTwoChars(int i) {
		String s = "" + i;
		// Pads single digits only: 5 becomes "05", while 123 stays "123".
		if (i < 10) { s = "0"+s; }

		return s;
	}

	public String positiveIntToTwoChars(long i) {
		String s = "" + i;
		if (i < 10) { s = "0"+s; }

		return s;
	}

	public final String MILLIS = "millis";
	public String millisForDisplay(long millis) {
		// Values whose magnitude is below 10000 show raw milliseconds only. Larger ones add the
		// clock form, so 12345 gives "{12345} millis 00:00:12.345".
		return (millis < 0 && millis > -10000) || (millis >= 0 && millis < 10000) ? "{" + millis + "} " + MILLIS : "{" + millis + "} " + MILLIS + " " + millisToHhMmSsMil(millis);
	}

	public synchronized String getValidColorString(String colorString, String def) {
		try {
			// Only the exception matters here; the parsed color value is not used. A string that
			// parseColor accepts is returned as given.
			Color.parseColor(colorString);//may throw
			return colorString;
		} catch (IllegalArgumentException iae) {
			return def;
		}
	}

	public String getStack(Throwable ex) {
		StringBuffer buf = new StringBuffer();
		// Only the frames are listed, each on its own line; the exception's type and message are
		// left out.
		StackTraceElement[] array = ex.getStackTrace();
		for (StackTraceElement e: array) {
			buf.append("\n" + e);
		}
		return buf.toString();
	}

	public String getStack() {
		// The new exception's trace starts in this method, so the frames that follow show who
		// called getStack.
		return getStack(new Exception("getting the stack when no exception"));
	}

	public String getZeroOneForDisplay(String zeroOne, String prefix) {
		// Equality is tested on the literals, so a null input gives "" like any other value.
		return "0".equals(zeroOne) ? prefix+"Off" : "1".equals(zeroOne) ? prefix+"On" : "";
	}

	public StringBuffer getStringArrayToStringBuffer(String[] array, String sep) {
		StringBuffer buf = new StringBuffer();
		int i = 0;
		for (String s : array) {
			// The separator goes only between items: {"a", "b"} with "," gives "a,b".
			if (i>0) { buf.append(sep); }
			buf.append(s);
			i++;
		}

		return buf;
	}

	/**
	 * Formats an int address with its lowest byte first.
	 */
	public String dottedIp(int intIp) {
		byte b1=(byte)((intIp >> 24) & 0xff);
		byte b2=(byte)((intIp & 0x00ff0000) >> 16);
		byte b3=(byte)((intIp & 0x0000ff00) >> 8 );
		byte b4=(byte)(intIp &  0x000000ff);

		int i1 = b1;
		int i2 = b2;
		int i3 = b3;
		int i4 = b4;

		// Casting to byte makes values above 127 negative, and widening back to int keeps that
		// sign, so masking with 0xff restores 0 to 255. For example, 0xC0 as a byte is -64 and
		// masks back to 192.
		i1 &= 0xff;
		i2 &= 0xff;
		i3 &= 0xff;
		i4 &= 0xff;

		return "" + i4+"."+ i3+"."+ i2+"."+ i1;
	}

	public String getBits(int i) { return Integer.toBinaryString(i); }

	public String getBits(String s) {
		// Uses the platform default charset. Each byte is widened to int before conversion, so a
		// byte above 0x7F prints as 32 binary digits.
		byte[] bytes = s.getBytes();

		StringBuffer buf = new StringBuffer();
		for (byte b : bytes) {
			if (buf.length() > 0) { buf.append(" "); }
			buf.append(Integer.toBinaryString(b));
		}

		return "" + buf;
	}

	public String getHex(String s) {
		// Each byte of the default-charset encoding is written through int2String in base 16, and
		// the results are separated by spaces.
		byte[] bytes = s.getBytes();

		StringBuffer buf = new StringBuffer();
		for (byte b : bytes) {
			if (buf.length() > 0) { buf.append(" "); }
			buf.append(getHexString(b));
		}

		return "" + buf;
	}

    /**
     * Writes n in the given base using the digits 0-9 and A-Z.
     * Negative numbers give an empty string.
     */
    public String int2String(int n, int base) {
    	if (n == 0) { return "0"; }
    	String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    	String s= "";
    	// Digits are produced lowest first and prepended. For example, 31 in base 16 gives 31 % 16
    	// = 15, which is "F", and then 1, which gives "1F".
    	for (int i = n; i> 0; i /= base) {
    		int d = i % base;
    		s = digits.charAt(d) + s;
    	}

    	return s;
    }

	public String getBinaryString(int n) { return int2String(n, 2); }

	public String getHexString(int n) { return int2String(n, 16); }

	public String getUnicodeHexString(String s) {
		if (s == null) {
			return "__null__";
		} else if (s.length() == 0) {
			return "__empty__";
		} else {
			StringBuffer buf = new StringBuffer();
			char[] cs = s.toCharArray();
			for (char c : cs) {
				if (buf.length() > 0) { buf.append(" "); }
				buf.append(getUnicodeHexString(c));
			}

			return buf.toString();
		}
	}

	public String getUnicodeHexStringWith0xPrefix(String s) {
		String h = getUnicodeHexString(s);
		return "0x" + h;
	}

	public String getUnicodeHexString(char c) {
		// Character.getNumericValue gives -1 when the char has no numeric value and -2 when that
		// value is not a non-negative integer.
		int n = Character.getNumericValue(c);
		String s;
		if (n < 0) {
			if (n == -1) { // no numeric value
				s = "(no numeric value avaiable)";
				try { s = getHexString(c); } catch (Throwable t) {}
			} else if (n == -2) { // value is not a non-negative integer
				s = "(the numeric value cannot be represented with an integer)";
				try { s = getHexString(c); } catch (Throwable t) {}
			} else {
				try { s = getHexString(c); } catch (Throwable t) { s = "(Character.getNumericValue(c) returned " + n + "; unknown meaning)"; }
			}
		} else {
			// A char that has a numeric value is shown as that value in hex, not as its char code:
			// '7' gives "7", and 'A' or 'a' (value 10) gives "A".
			s = getHexString(n);
		}

		return s;
	}

	public int getIntFromString(String s, int b) {
		int result = 0;

		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			int digit;
			if (c >= '0' && c <= '9') {
				// Only digits and upper-case letters are accepted; lower case and any other
				// character throw.
				digit = c - '0';
			} else if (c >= 'A' && c <= 'Z') {
				digit = c + 10 - 'A';
			} else {
				throw new IllegalArgumentException("param s {" + s + "}");
			}

			if (digit >= b) {
				throw new IllegalArgumentException("param s {" + s + "}");
			}
			// Horner's rule: "1F" in base 16 is 1, then 1 * 16 + 15 = 31. An empty string gives 0.
			result = b * result + digit;
		}

		return result;
	}

	public int getIntFromBinaryString(String s) {
		return getIntFromString(s, 2);
	}

	public int getIntFromHexString(String s) {
		return getIntFromString(s, 16);
	}

	/**
	 * Name of a Configuration.ORIENTATION_XXX value.
	 */
	public String getDisplayOrientationNameInUpperCase(int i) {
        String s;

        // Configuration.ORIENTATION_* constants map to their names; any other value is echoed back
        // inside braces.
        switch (i) {
        case Configuration.ORIENTATION_UNDEFINED: s =  "UNDEFINED"; break;
        case Configuration.ORIENTATION_PORTRAIT:  s =  "PORTRAIT"; break;
        case Configuration.ORIENTATION_LANDSCAPE: s =  "LANDSCAPE"; break;
        case Configuration.ORIENTATION_SQUARE: s =  "SQUARE"; break;
        default: s = "UNKNOWN {" + i + "}"; break;
        }

		return s;
	}//getDisplayOrientationNameInUpperCase

	private static final Hashtable<Integer, String> PIXEL_FORMAT_DESC;
	static {
		// Filled once when the class loads and only read afterwards, by getPixelFormatName.
		PIXEL_FORMAT_DESC = new Hashtable<Integer, String>();
		PIXEL_FORMAT_DESC.put(PixelFormat.A_8, "A_8");
		PIXEL_FORMAT_DESC.put(PixelFormat.JPEG, "JPEG");
		PIXEL_FORMAT_DESC.put(PixelFormat.LA_88, "LA_88");
		PIXEL_FORMAT_DESC.put(PixelFormat.L_8, "L_8");
		PIXEL_FORMAT_DESC.put(PixelFormat.OPAQUE, "OPAQUE (System chooses an opaque format; no alpha bits required)");
		PIXEL_FORMAT_DESC.put(PixelFormat.RGBA_4444, "RGBA_4444");
		PIXEL_FORMAT_DESC.put(PixelFormat.RGBA_5551, "RGBA_5551");
		PIXEL_FORMAT_DESC.put(PixelFormat.RGBA_8888, "RGBA_8888");
		PIXEL_FORMAT_DESC.put(PixelFormat.RGBX_8888, "RGBX_8888");
		PIXEL_FORMAT_DESC.put(PixelFormat.RGB_332, "RGB_332");
		PIXEL_FORMAT_DESC.put(PixelFormat.RGB_565, "RGB_565");
		PIXEL_FORMAT_DESC.put(PixelFormat.RGB_888, "RGB_888");
		PIXEL_FORMAT_DESC.put(PixelFormat.TRANSLUCENT, "TRANSLUCENT (System chooses a format that supports translucency; many alpha bits)");
		PIXEL_FORMAT_DESC.put(PixelFormat.TRANSPARENT, "TRANSPARENT (System chooses a format that supports transparency; at least 1 alpha bit)");
		PIXEL_FORMAT_DESC.put(PixelFormat.UNKNOWN, "UNKNOWN");
		PIXEL_FORMAT_DESC.put(PixelFormat.YCbCr_420_SP, "YCbCr_420_SP");
		PIXEL_FORMAT_DESC.put(PixelFormat.YCbCr_422_SP, "YCbCr_422_SP");
	}

	/**
	 * Name of a PixelFormat code, or "(not listed)".
	 */
	public String getPixelFormatName(int code) {
		// The int code is boxed to look it up in the table; a code that is not in the table gets
		// the fallback text.
		String name = PIXEL_FORMAT_DESC.get(code);
		if (name == null) { name = "(not listed)"; }

		return name;
	}

	/**
	 * Name, alpha support and bit/byte sizes of a PixelFormat code.
	 */
	public String getPixelFormatDetailsForDisplay(int code) {
		String s =  (PixelFormat.formatHasAlpha(code)) ? "has alpha" : "no alpha";

	    PixelFormat format = new PixelFormat();
	    // getPixelFormatInfo fills in the bit and byte sizes of the given PixelFormat object, and
	    // the text below reports them.
	    PixelFormat.getPixelFormatInfo(code, format);
	    return this.getPixelFormatName(code)+" "+s+"; bits per pixel {"+format.bitsPerPixel+"}"
		+" bytes per pixel {"+format.bytesPerPixel+"}";
	}

	public String formatBlocksWithBytesAndKB(int blocks, int bytesPerBlock) {
		// Widening to long before multiplying keeps large products exact: 2000000 blocks of 4096
		// bytes is about 8.2e9, more than an int can hold.
		long bytes = (long) blocks * bytesPerBlock;
		return "{" + NumberFormat.getIntegerInstance().format(blocks) + "} blocks = " + formatBytes(bytes);
	}

	public String formatBytes(long bytes) {
		return "{" + NumberFormat.getIntegerInstance().format(bytes) + "} bytes = " + formatKBMBGB(bytes);
	}

	/**
	 * Formats a byte count in KB, MB or GB, using 1024 as the unit step.
	 */
	public String formatKBMBGB(long bytes) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		String s;
		// Each step divides by 1024 and moves up a unit only when strictly above 1024. So 1536
		// bytes gives "1.5 KB", 3145728 gives "3 MB", and exactly 1048576 bytes stays at "1,024
		// KB" (US locale, at most two decimals).
		float kb = (float) bytes / 1024;
		if (kb > 1024) {
			float mb = kb / 1024;
			if (mb > 1024) {
				float gb = mb / 1024;
				s = nf.format(gb)+" GB";
			} else {
				s = nf.format(mb)+" MB";
			}
		} else {
			s = nf.format(kb)+" KB";
		}
		return s;
	}

	/**
	 * Returns the array's items as "[{a} {b}]".
	 */
	public  StringBuffer getArrayToDisplay(String[] array) {
		StringBuffer buf = new StringBuffer();

		if (array == null) {
			buf =  buf.append("[null]");
		} else if (array.length == 0) {
			buf =  buf.append("[empty]");
		} else {
			buf.append("[");
			for (String s : array) {
				// A length above 1 means an item already follows the "[", so every item after the
				// first gets a space: {"a", "b"} gives "[{a} {b}]".
				if (buf.length() > 1) { buf.append(" "); }
				buf.append("{");
				buf.append(s);
				buf.append("}");
			}
			buf.append("]");
		}
		return buf;
	}

	public  StringBuffer getIntArrayToDisplay(int[] array) {
		StringBuffer buf = new StringBuffer();

		if (array == null) {
			buf =  buf.append("[null]");
		} else if (array.length == 0) {
			buf =  buf.append("[empty]");
		} else {
			buf.append("[");
			for (int s : array) {
				// Same spacing rule as getArrayToDisplay but without braces: {1, 2} gives "[1 2]".
				if (buf.length() > 1) { buf.append(" "); }
				buf.append(""+s);
			}
			buf.append("]");
		}
		return buf;
	}

	public int getResInt(int id, int def, Activity activity) {
		// Passes to the Activity-based getIntResSafely with the same arguments.
		return this.getIntResSafely(id, def, activity);
	}

	public int getIntResSafely(Context context, int id, int def) {
		if (context != null) {
			try {
				// Any failure, such as a missing resource or text that is not an integer, falls
				// back to def; a null context does as well.
				return Integer.parseInt(context.getString(id));
			} catch(Throwable t) {
			}
		}

		return def;
	}//

	public int getIntResSafely(int id, int def, Activity activity) {
		try {
			return Integer.parseInt(activity.getString(id));
		} catch(Throwable t) {
		}

		// A resource text such as "12" gives 12; "12.5" or a missing id gives def.
		return def;
	}//

	public float getResFloat(int id, float def, Activity activity) {
		try {
			return Float.parseFloat(activity.getString(id));
		} catch(Throwable t) {
		}

		// Same pattern as the int lookup, parsed as a float.
		return def;
	}//getResFloat

    public String getRes(int id, Activity activity) {
        // Only a null activity is handled here; a failing lookup throws to the caller.
        return (activity==null) ? "" : activity.getString(id);
    }//getRes

     public String getRes(int id, String def, Activity activity) {
    	String s = def;
        try {
           s =  activity.getString(id);
        } catch(Throwable t) {
        	// Any failure of the lookup, including a null activity, gives def.
        	s = def;
        }

        return s;
      }//getRes

     public String getResNoEmpty(int id, String def, Activity activity) {
     	String s = def;
         try {
            s =  activity.getString(id);
            // Text that is blank after trimming also counts as missing and gives def.
            if (s == null || s.trim().length() == 0) { return def; }
         } catch(Throwable t) {
        	 s = def;
         }

        return s;
       }//getResNoEmpty

    private volatile Boolean isOnEmu = null;
    public boolean isOnEmulator() {
		// Compares Build.PRODUCT with the two names only.
		return "sdk".equals( Build.PRODUCT ) || "google_sdk".equals( Build.PRODUCT );
    }

	/** Installation id followed by Secure.ANDROID_ID */
	public static String getIdForLicense(Activity app) {
		// The two values are joined with no separator between them.
		return Installation.getID(app.getApplicationContext()) + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	}//getIdForLicense

    /** The given prefix followed by Secure.ANDROID_ID */
    public static String getIdForLicense(Activity app, String idPrefix) {
        return idPrefix + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }//getIdForLicense

    public static boolean isFirstRunOnDevice(Context context) {
    	return Installation.isFirstRunOnDevice(context);
    }

    public static boolean wasLicenseCheckSuccessful(Context context, String ok) {
        String results = getLicenseCheckResults(context);
        // When the stored result cannot be read, getLicenseCheckResults gives null, which never
        // equals ok, so the answer is false.
        return ok.equals(results);
    }

    /**
     * @return the stored license check result, "" if the file is empty, or null if it cannot be read
     */
    public static String getLicenseCheckResults(Context context) {
      FileInputStream in = null;

      try {
            in = context.openFileInput(INSTALLATION2);
            byte[] bytes = new byte[1024];
            // can read more or fewer characters

            int len = in.read(bytes, 0, bytes.length);
            in.close();

            // read gives -1 for an empty file, so both an empty file and a zero-length read give
            // "".
            if (len < 1) { return ""; }

            // The bytes read are decoded with the platform default charset.
            return new String(bytes, 0, len);
          } catch (Throwable t) {
              // Any failure, including a missing file, closes the stream if it was opened and
              // gives null, which callers can tell apart from "".
              try {
                  if (in != null) { in.close(); }
                } catch (Throwable t2) {}
              return null;
          }
    }//getLicenseCheckResults

    public static boolean writeLicenseCheckResult(Context context, String status) {
    	// Passes straight to OnBgThread.writeLicenseCheckResult and returns its result.
    	return OnBgThread.writeLicenseCheckResult(context, status);
    }

    /**
     * Shows the abend on the UI thread of the given activity.
     */
    public static void abend(final String s, final Activity activity) {
    	// With a null activity nothing is shown. Otherwise the message is posted to the activity's
    	// UI thread, where OnUiThread.abendOnUi runs.
    	if (activity != null) {
    		activity.runOnUiThread(new Runnable() {
	    		  @Override
	    		  public void run() {
	    			  OnUiThread.abendOnUi(s, activity);
	    		  }
	    	  });
    	}
    }

	public static boolean isConnected(Activity activity) {
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // No active network means not connected.
	    return activeNetwork == null ? false : activeNetwork.isConnected();
	}


	/**
	 * fails if no value found
	 */
	public static int getMaxIndex(int[] array, int start, int end) {
		// An end outside [0, length) widens the range to the whole array, and a start outside [0,
		// last] becomes 0. In range, end is exclusive.
		int last  = (end >= 0   && end   < array.length) ? end   : array.length;
		int first = (start >= 0 && start <= last       ) ? start : 0;

		int k = first;
		// With first equal to the array length, for example on an empty array, this read is out of
		// bounds and throws.
		double max = array[first];

		for (int i = first+1; i<last && i< (array.length) ; i++) {
			// The strict comparison keeps the first of equal maxima: {3, 9, 9, 1} with start 0 and
			// end 3 gives 1.
			if (array[i] > max) {
				max = array[i];
				k = i;
			}
		}

		return k;
	}

	/**
	 * returns -1 if n is not positive
	 */
	public static int getMaxIndex(double[] d, int n) {
		// Only the first n elements are scanned; ties keep the earliest index, so {2, 5, 5} with n
		// = 3 gives 1.
		if (n <= 0) { return -1; }

		int k = 0;
		double max = d[0];

		for (int i = 1; i<n; i++) {
			if (d[i] > max) { max = d[i]; k = i; }
		}

		return k;
	}

	private static final String BLANKS =
		"                                                         ";

	public static String left(String s, int width) {
		// Width is capped at 40. The text is padded with blanks and then cut, so left("abc", 5)
		// gives "abc  " and a longer string is truncated on the right.
		if (width > 40) { width = 40; }
		return (s + BLANKS).substring(0, width);
	}

	public static String right(String s, int width) {
		if (width > 40) { width = 40; }
		// Blanks are put in front and the last width characters are kept: right("42", 5) gives "
		// 42", and right("123456", 3) keeps "456".
		String a = BLANKS + s;
		int len = a.length();
		return a.substring(len- width);
	}

	public static String right(int i, int width) {
		return right(""+i, width);
	}

	public static String right(long lon, int width) {
		return right(""+lon, width);
	}

	/**
	 * Nanoseconds since boot from SystemClock.elapsedRealtimeNanos, which keeps counting through
	 * deep sleep.
	 */
	public static String getNanosForDisplay() { return SystemClock.elapsedRealtimeNanos()+" nanos"; }
}//OnAnyThread
