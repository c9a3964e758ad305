/*
 * Turns raw Android resources into strings. The one-argument form reads a resource as UTF-8 text.
 * The other form reads a text resource, XORs its bytes with a key from a seeded Random, writes the
 * result with padding to a private file and returns it. When that text is missing or empty, it
 * instead reads a second resource and strips its padding. Either way the bytes are XORed once more
 * before the string is built. The key sits in a static field that the first XOR call fills, and
 * its first two bytes set the padding lengths.
 */
package com.dorvotia.android.util.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;
import java.util.Vector;

public final class C {

    private static final int MAX_KEY_LENGTH = 123557;
    /**
     * Empty means not yet built; the first decryptBytes call fills it from that call's pack and
     * seed text, and later calls with other arguments reuse it unchanged.
     */
    private static byte[] key = new byte[0];

    private C() {
    }

    public static String c(Activity activity, int rawResId) {
        // Each line gets a trailing newline, so a one-line resource "ab" yields "ab\n"; a resource
        // that cannot be opened yields "".
        return readTextStream(openRawResource2(activity, rawResId)).toString();
    }

    public static String c(Activity activity,
                           int encResId,
                           int saltResId,
                           String pepper,
                           String saltResName,
                           String pack) {
        // decodeStreams receives pepper as the cache file name and pepper followed by saltResName
        // as the text that feeds the key seed.
        return decodeStreams(openRawResource2(activity, encResId), openRawResource2(activity, saltResId), pepper, pack, pepper + saltResName, activity);
    }

    private static String decodeStreams(
            InputStream encStream, InputStream tableStream, String tableResName, String pack, String pepper, Activity activity) {
        byte[] raw = loadBytes(1, encStream, tableStream, pack, tableResName, pepper, activity);
        return new String(decryptBytes(raw, pack, pepper));
    }

    private static byte[] loadBytes(int mode,
                                    InputStream encStream, InputStream tableStream, String pack, String tableResName, String pepper, Activity activity) {
        // The text resource is used when it yields at least one byte; a null stream or empty text
        // falls through to the padded resource.
        if (encStream != null) {
            byte[] wm = null;
            try {
                wm = readTextBytes(encStream);
            } catch (Throwable e) {
            }
            if (wm != null && wm.length > 0) {
                // The XOR result is written, padded, to the file and also returned; if the file
                // cannot be opened this returns null.
                return writeCacheAndReturn(wm, openCacheFile(activity, tableResName), pack, pepper);
            }
        }
        return unwrapStream(tableStream, pack, pepper);
    }

    private static byte[] unwrapStream(InputStream raw, String pack, String c) {
        byte[] b = readAllBytes(raw);
        return unwrapPayload(b, pack, c);
    }

    // Layout: two length bytes, leading padding, payload, trailing padding.
    private static byte[] unwrapPayload(byte[] b, String pack, String c) {
        // For b[0] = 10, b[1] = 0 and 200 bytes: lr = 55 trailing, la = 45 leading, so the payload
        // is 200 - 55 - 45 - 2 = 98 bytes starting at index 47. Arrays shorter than two bytes plus
        // both paddings throw.
        final int lr = unsignedByte(b[0]) + 45;
        final int la = unsignedByte(b[1]) + 45;
        final byte[] a = new byte[b.length - lr - la - 2];
        for (int i = 0; i < a.length; i++) {
            a[i] = b[la + i + 2];
        }
        return a;
    }

    private static byte[] decryptBytes(final byte[] cc, String pack, String c) {
        if (key.length == 0) {
            // Key length is this first input's length capped at MAX_KEY_LENGTH; longer inputs
            // reuse it cyclically through keyByte.
            key = pseudoRandomBytes(cc.length, keySeed(pack, c));
        }
        // co is the same array as cc, so the input is overwritten in place and the caller's array
        // holds the result.
        final byte[] co = cc;
        for (int i = 0; i < cc.length; i++) {
            co[i] = xorByte(cc[i], i);
        }
        return co;
    }

    private static byte[] pseudoRandomBytes(final int x, final long seed) {
        // The same seed always gives the same bytes, which lets a second XOR with the same key
        // restore the input.
        byte[] y = new byte[x > MAX_KEY_LENGTH ? MAX_KEY_LENGTH : x];
        Random r = new Random(seed);
        r.nextBytes(y);
        return y;
    }

    private static byte xorByte(final byte value, final int i) {
        byte op = keyByte(i);
        byte tr = (byte) (value ^ op);
        return tr;
    }

    private static byte keyByte(final int i) {
        // The index wraps around the key, e.g. with a 4-byte key, byte 6 uses key[2]; the key must
        // already be filled, as an empty key makes the modulo throw.
        return key[i % key.length];
    }

    private static long keySeed(String pack, String c) {
        // Byte sum of pack times byte sum of c, e.g. "ab" and "b" give 195 × 98 = 19110.
        long l = textByteSum(pack) * stringChecksum(c);
        return l;
    }

    /**
     * Adds the byte sums of every signing certificate of the package; an unknown package yields 0.
     */
    private static long signatureChecksum(String packageName, Activity activity) {
        Signature[] ss = getSignatures(packageName, activity);
        long lo = 0l;
        for (Signature s : ss) {
            lo += byteSum(s.toByteArray());
        }
        return lo;
    }

    private static Signature[] getSignatures(String packageName, Activity activity) {
        final PackageManager pm = activity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return new Signature[0];
        }
        return pi.signatures;
    }

    private static long stringChecksum(final String s) {
        return textByteSum(s);
    }

    private static long textByteSum(final String s) {
        return byteSum(s.getBytes());
    }

    private static long byteSum(final byte[] bs) {
        // Bytes are signed, so values 0x80 and above lower the sum.
        long t = 0l;
        for (byte b : bs) {
            t += b;
        }
        return t;
    }

    /**
     * Reads one byte at a time; an IOException keeps what was read, a null stream gives an empty
     * array, and a non-null stream is closed.
     */
    private static byte[] readAllBytes(InputStream raw) {
        int le = 0;
        Vector<Byte> v = new Vector<Byte>();
        if (raw != null) {
            try {
                while (true) {
                    int by = raw.read();
                    if (by == -1) {
                        le = v.size();
                        break;
                    }
                    v.add((byte) by);
                }
            } catch (IOException e) {
                le = v.size();
            }
            if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) {
                }
            }
        }
        byte[] b;
        if (le == 0) {
            b = new byte[0];
        } else {
            b = new byte[v.size()];
            int i = 0;
            for (Byte o : v) {
                b[i++] = (byte) o;
            }
        }
        return b;
    }

    private static byte[] writeCacheAndReturn(
            byte[] u, FileOutputStream cacheFileOut, String pack, String c) {
        byte[] t = null;
        if (cacheFileOut == null) {
            return t;
        }
        try {
            t = decryptBytes(u, pack, c);
            final byte[] a = wrapPayload(t);
            cacheFileOut.write(a);
            cacheFileOut.flush();
        } catch (IOException e) {
        } finally {
            if (cacheFileOut != null) {
                try {
                    cacheFileOut.close();
                } catch (IOException e) {
                }
            }
        }
        return t;
    }

    private static byte[] wrapPayload(byte[] c) {
        // Padding counts come from the key's first two bytes, stored again at a[0] and a[1] so
        // unwrapPayload can read them back: key[0] sets the trailing count, key[1] the leading
        // count. The key must hold at least two bytes here.
        int sc = unsignedByte(key[0]) + 45;
        // Padding bytes come from a Random seeded with the current time, so their content varies
        // between writes; only their count matters.
        byte[] s = pseudoRandomBytes(sc, System.currentTimeMillis());
        int pc = unsignedByte(key[1]) + 45;
        int b = c.length + sc + pc + 2;
        int i = 0;
        final byte[] a = new byte[b];
        a[1] = key[1];
        a[0] = key[0];
        byte[] p = pseudoRandomBytes(pc, System.currentTimeMillis());
        i = 2;
        for (int j = 0; j < pc; j++) {
            a[i++] = p[j];
        }
        for (int j = 0; j < c.length; j++) {
            a[i++] = c[j];
        }
        for (int j = 0; j < sc; j++) {
            a[i++] = s[j];
        }
        return a;
    }

    private static int unsignedByte(byte b) {
        return (int) b & 0xFF;
    }

    private static byte[] readTextBytes(InputStream stream) {
        return readTextStream(stream).toString().getBytes();
    }

    private static StringBuffer readTextStream(InputStream stream) {
        StringBuffer buf = new StringBuffer();
        int anomaly = buf.length();
        if (stream != null) {
            InputStreamReader isr = new InputStreamReader(stream, Charset.forName("UTF-8"));
            BufferedReader br = new BufferedReader(isr);
            try {
                String str;
                while (true) {
                    if ((str = br.readLine()) != null) {
                        buf.append(str + "\n");
                    } else {
                        anomaly = buf.length();
                        break;
                    }
                }
            } catch (IOException e) {
                final int len = buf.length();
                final String msg = ": " + e;
                // A read error is not thrown: a message with the count of characters read so far
                // is appended to the returned text itself.
                buf.append("An anomaly was detected: " + len + " characters were read from the file before this event occurred" + msg);
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return buf;
    }

    private static InputStream openRawResource2(Activity activity, int resId) {
        InputStream s = null;
        try {
            // Any failure, including a missing resource, gives null, which the readers treat as
            // empty input.
            s = activity.getResources().openRawResource(resId);
        } catch (Throwable e) {
        }
        return s;
    }

    private static FileOutputStream openCacheFile(final Activity activity, String tableResName) {
        FileOutputStream cacheFileOut = null;
        try {
            // MODE_PRIVATE replaces earlier content of the file; null means it could not be
            // opened.
            cacheFileOut = activity.openFileOutput(tableResName, Activity.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
        }
        return cacheFileOut;
    }
}
