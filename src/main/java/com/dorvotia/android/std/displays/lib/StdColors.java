/*
 * Fixed colour ints, built once from RGB components or hex strings and shared as constants.
 */
package com.dorvotia.android.std.displays.lib;

import android.graphics.Color;

public class StdColors {
    public static final int aqua = Color.rgb(0x33, 0xFF, 0xCC);
    public static final int amberDark = Color.rgb(0xFF, 0xCC, 0x33);
    public static final int amberLight = Color.parseColor( "#FFF28E" );
    public static final int pink = Color.parseColor( "#FFBFEF" );
}
