package com.dorvotia.android.std.displays.lib;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Hold/Manage all unique Localised Text and text item values used by this App.
 * This holds all the Localised text that are Unique to this App.
 */
public final class LocalisedUniqueToEachAppUsingSameCode extends Properties {

    /** The Singleton, there should only ever be 1 instance of this class. */
    public static final LocalisedUniqueToEachAppUsingSameCode ONE = new LocalisedUniqueToEachAppUsingSameCode();

    /** Loaded flag, if 'true' the properties file for this class has been loaded, else 'false'. */
    public volatile boolean textsLoaded = false;

    /**
     * The introduction text as found in the properties file, not including any supplements as
     * in the introTextWithAdditions variable.
     */
    public volatile String introTextFromFile = "";

    /** The introduction text from the properties file plus any additional introduction texts. */
    public volatile String introTextWithAdditions = "";

    /** The name and version string. */
    public volatile String qNameVersion = "???";

    /** The copyright string. */
    public volatile String qcopyright = "";

    /** The version number string. */
    public volatile String qVersion = "???";

    /** The disclaimer string.  (Double introductory newline characters "\n" are inserted into this string). */
    public volatile String qdisclaimer = "";

    private LocalisedUniqueToEachAppUsingSameCode() {
    }

    /** Load/Reload the property file variables. */
    public void setAll(String contents) {
        // Load first, so the lookups below see the new values. qversion and qcopyright fall back
        // to their current values, so a reload without them keeps the old ones, while a missing
        // disclaimer resets to empty.
        textsLoaded = loadFile(contents);
        qVersion = get("qversion", qVersion);
        qNameVersion = "qNameVersion TODO";
        qcopyright = get("qcopyright", qcopyright);
        qdisclaimer = get("qdisclaimer", "");

        if ((qdisclaimer != null) && (qdisclaimer.length() > 0)) {
            qdisclaimer = "\n\n" + qdisclaimer; // Introductory "\n\n" for later use.
        }

        // Built after the disclaimer gets its "\n\n" prefix, so a blank line separates the intro
        // from the disclaimer. With no disclaimer nothing is appended.
        introTextFromFile = get("intro_text", "") + qdisclaimer;
    }

    /**
     * Returns true only when the contents parse in the XML properties format. Malformed XML raises
     * an IOException and yields false, and earlier entries stay in place. Bytes use the platform
     * default charset.
     */
    private boolean loadFile(String contents) {
        boolean wasLoaded = false;
        ByteArrayInputStream istream = new ByteArrayInputStream(contents.getBytes());
        if (istream != null) {
            try {
                loadFromXML(istream);
            } catch (IOException e) {
                return wasLoaded;
            } finally {
                try {istream.close();} catch (IOException e) {}
            }
            wasLoaded = true;
        }

        return wasLoaded;
    }

    public String getPropertySafely(String key, String ifNotFound) {
        // A missing key gets the caller's default. Only when that default is null does the key
        // itself come back.
        String txt = getProperty(key, ifNotFound);
        if (txt == null) {
            txt = (key == null) ? "" : key;
        }

        return txt;
    }

    /**
     * Get the property defined for the given 'key', returned as a string value.
     * Will return the 'key' parameter itself as is (null will be replaced by zero length string '""').
     */
    public String get(String key) {
        return getPropertySafely(key, key);
    } // get()

    /**
     * Get the property defined for the given 'key', returned as a string value.
     * If NOT found then the non-null 'defaultIfNotFound' parameter value will be used instead.
     */
    public String get(String key, String defaultIfNotFound) {
        return getPropertySafely(key, defaultIfNotFound);
    } // get(String, String)

    /**
     * Get/lookup the text value for the given key if any, otherwise return 'defaultIfNotFound'
     * (or the key itself when that is null).
     * @param key the lookup key.
     * @return the text setting if any otherwise the default.
     */
    public static String getText(String key, String defaultIfNotFound) {
        return ONE.getPropertySafely(key, defaultIfNotFound);
    } // getText(String, String)

    public float getFloat(String key) {
        if (key.length() == 0) { return 0.0f; }

        String txt = getPropertySafely(key, key);
        return AndroidMainCompanion.toFloat(txt);
    } // getFloat(String)

    public float getFloat(String key, float defaultIfNotFound) {
        if (key.length() == 0) {
            return defaultIfNotFound;
        }

        String txt = getPropertySafely(key, key);
        // A stored value equal to its own key text is treated as not found, the same as a missing
        // key.
        return txt.equals(key) ? defaultIfNotFound : AndroidMainCompanion.toFloat(txt);
    } // getFloat(String, float)

    public int getInt(String key) {
        if (key.length() == 0) { return 0; }

        String txt = getPropertySafely(key, key);
        return AndroidMainCompanion.toInt(txt);
    } // getInt(String)

    public int getInt(String key, int defaultIfNotFound) {
        if (key.length() == 0) {
            return defaultIfNotFound;
        }

        String txt = getPropertySafely(key, key);
        return txt.equals(key) ? defaultIfNotFound : AndroidMainCompanion.toInt(txt);
    } // getInt(String, int)

    public int getColor(String key) {
        if (key.length() == 0) { return Color.LTGRAY; } // Light gray always for empty key.

        // Colours are stored under the key plus "Color", e.g. "title" is looked up as
        // "titleColor".
        String colorKey = key + "Color";
        String txt = getPropertySafely(colorKey, colorKey);
        return txt.equals(colorKey) ? Color.LTGRAY : AndroidMainCompanion.toColor(txt);
    } // getColor (String)

    public int getColor(String key, String defaultTextIfNotFound) {
        if (key.length() > 0) {
            key = key + "Color";
        }

        // An empty key gets no suffix and is looked up as is. When it is missing, the default text
        // is parsed as the colour.
        String txt = getPropertySafely(key, defaultTextIfNotFound);
        return AndroidMainCompanion.toColor(txt);
    } // getColor(String, String)

    public int getColor(String key, int defaultColorIfNotFound) {
        if (key.length() > 0) {
            key = key + "Color";
        }

        String txt = getPropertySafely(key, key);
        return txt.equals(key) ? defaultColorIfNotFound : AndroidMainCompanion.toColor(txt);
    } // getColor(String, int)
}
