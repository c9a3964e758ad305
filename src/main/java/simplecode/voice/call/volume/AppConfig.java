/*
 * Holds a compile-time development mode flag, currently switched off.
 */
package simplecode.voice.call.volume;

public class AppConfig
{
	public static final boolean DEV_MODE = false;
}
