/*
 * An Android screen that shows and changes the voice-call stream volume through AudioManager.
 * onCreate binds the views, gets the AudioManager, sets the version line and calls updateText1.
 * updateText1 re-reads the current and maximum volume into shared fields and rewrites the status
 * text. The enter button checks the typed number against 0..maxVolume before setting the volume,
 * then refreshes the status. Once an error marks the screen unhealthy, every later status update
 * shows the stored failure instead of volumes.
 */
package simplecode.voice.call.volume;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotia.android.ads.TextDisplayWithAdsActivity;
import com.dorvotia.android.std.displays.lib.AndroidMainCompanion;

public class CallVolumeMgr extends Activity
{
	public static final String TAG = CallVolumeMgr.class.getSimpleName();

	volatile AudioManager audioManager;
	/**
	 * Both stay -1 until updateText1 runs, and are -1 again whenever no AudioManager is available.
	 */
	volatile int currentVolume = -1;
	volatile int maxVolume = -1;
	final int minVolume = 0;
	/**
	 * Nothing shown resets these once healthy turns false, so the error state lasts for the life
	 * of this instance.
	 */
	volatile boolean healthy = true;
	volatile Throwable failure = null;

	volatile TextView	statusText;
	volatile TextView	versionText;
	volatile TextView	ourAppsLabel;
	volatile EditText	entryField;
	volatile Button		enterButton;
	
	
	private final View.OnClickListener enterButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final int vol = currentVolume;
			final String entry = entryField.getText().toString();
			// Blank or whitespace-only input leaves the volume unchanged and only reports it.
			if (entry == null || entry.trim().length() == 0)
			{
				final String status = "\n\nSetting not changed: no value entered"; 
				updateText1(status);
				entryField.setText("");
				return;
			}
			final String entry2 = entry.trim();
			int vol2 = -1;
			try
			{
				// Non-numeric text such as "abc", or a number beyond int range such as
				// "99999999999", throws here and is reported instead.
				vol2 = Integer.parseInt(entry2);
			}
			catch(Throwable ex)
			{
				entryField.setText("");
				final String status = "\n\nSetting not changed: the value entered is not a number {"+entry2+"}"; 
				updateText1(status);
				return;
			}
			// maxVolume is the value cached by the last updateText1 call. For example, with max 5,
			// an entry of 7 is rejected and 5 is accepted. With no AudioManager, maxVolume is -1
			// and every entry fails.
			if (vol2 < 0 || vol2 > maxVolume)
			{
				entryField.setText("");
				final String status = "\n\nSetting not changed: the value entered is not permitted {"+vol2+"}"; 
				updateText1(status);
				return;
			}
				
			entryField.setText("");
			setVoiceCallVolume(vol2);
			// Refreshing after the set re-reads the volume, so the display shows the level
			// actually applied.
			updateText1("");
		}
	};
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        this.statusText = (TextView) this.findViewById(R.id.main_text1);

        this.entryField = (EditText) this.findViewById(R.id.main_entry);

        this.enterButton = (Button) this.findViewById(R.id.main_enter);
        this.enterButton.setOnClickListener(enterButtonClickListener);

        // If this fails, the healthy flag routes all later updateText1 calls to the failure
        // message.
        try {
            this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        } catch (Throwable ex) {
            this.statusText.setText(ex+"\n\nContact support at support@help.example");
            this.healthy = false;
            this.failure = ex;
        }

        this.versionText = (TextView) this.findViewById(R.id.main_text3);
        this.versionText.setText(this.getString(R.string.version_label) + " " + this.getVersionName() + " - " + this.getString(R.string.app_copyright));

        this.ourAppsLabel = (TextView) this.findViewById(R.id.main_text4);
        this.ourAppsLabel.setText(this.getString(R.string.our_apps_option_notification));

        // This first refresh fills maxVolume, which the button's range check depends on.
        this.updateText1("\n\nIn onCreate.");
    }

    public int getVersionCode()
    {
    	// Returns 0 when the package info lookup throws.
    	int v = 0;
    	try {
    		v = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
    	} catch (Throwable ignore) {
    		
    	}
    	return v;
    }

    public String getVersionName()
    {
    	try {
    		return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
    	} catch (Throwable t) {
    		// On failure the exception message takes the place of the version name in the version
    		// label.
    		return t.getLocalizedMessage(); 
    	}
    }

	/** Called when the activity is about to start interacting with the user. */
	@Override
	protected void onResume()
	{
		super.onResume();

		// update UI
		this.updateText1("");
	}


	int getVoiceCallVolume()
	{
		if (audioManager != null)
		{
			return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
		else
		{
			// -1 marks the missing AudioManager and shows up as -1 in the status text.
			return -1;
		}
	}

	int getMaxVoiceCallVolume()
	{
		if (audioManager != null)
		{
			return audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		}
		else
		{
			return -1;
		}
	}


	void setVoiceCallVolume(int volume)
	{
		if (audioManager != null)
		{
			// FLAG_SHOW_UI also brings up the system volume panel.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, AudioManager.FLAG_SHOW_UI);
		}
	}

	
	void updateText1(final String msg)
	{
		if (! this.healthy)
		{
			// The caller's message is still appended after the failure text.
			this.statusText.setText("Anomaly detected\n"+this.failure + "\n\nContact support at support@help.example" + msg);
			return;
		}
		
		String text;
		try
		{
			// Storing both readings here updates the fields that the click listener validates
			// against.
			this.currentVolume = this.getVoiceCallVolume();
			this.maxVolume = this.getMaxVoiceCallVolume();

			text = "Current voice call volume = "+currentVolume+"\n\n"
							+ "Maximum volume possible = "+maxVolume+"\n\n"
							+ "Minimum = 0" + msg;

		}
		catch (Throwable ex)
		{
			text = "Anomaly detected\n"+ex + "\n\nContact support at support@help.example";
			this.healthy = false;
			this.failure = ex;
		}

		// update UI
		this.statusText.setText(text);
	}
	
	/**
	 * Parses a string resource as an int and returns defaultValue if the lookup or the parse
	 * throws.
	 */
	public int getIntResSafely(final int intRes, final int defaultValue)
	{
		try {
			return Integer.parseInt(this.getApplicationContext().getString(intRes));
		} catch (Throwable ignore) {
			return defaultValue;
		}
	}
	
	/**
	 * Built on the first menu request, then reused.
	 */
	private String ourAppsText = "";

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// The item id is the one onOptionsItemSelected matches.
		menu.add(0, AndroidMainCompanion.MENU_OUR_APPS, 1, "Our Apps").setIcon(android.R.drawable.ic_menu_more);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// The superclass result is ignored; any id other than the apps item returns false.
		super.onOptionsItemSelected(item);

		switch (item.getItemId())
		{
			case AndroidMainCompanion.MENU_OUR_APPS :
				TextDisplayWithAdsActivity.show(this, getOurAppsText(), 
						this.getTitle()+"", "OUR APPS:", this.getString(R.string.ad_unit_id), true, false);
				return true;

			default :
				return false;
		}
	}

	/**
	 * Synchronized so that the empty check and the assignment run together.
	 */
	private synchronized String getOurAppsText()
	{
		if (this.ourAppsText == null || this.ourAppsText.length() <= 0)
		{
			this.ourAppsText = this.getString(R.string.our_apps_short) + "\n\n"
					+ this.getString(R.string.our_apps_please_note) + "\n";
		}
		return this.ourAppsText;
	}
}
