package com.dorvotia.android.sound.lib;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;

public class AudioConfig {
    public static final int[] OUTPUT_MODES = {AudioTrack.MODE_STREAM, AudioTrack.MODE_STATIC};

	public volatile boolean worksForSetup = false;
	public volatile String  failureReason = null;
	public volatile boolean   inputMinBufferSizeSucceeds = false;  //true if getMinBufferSize succeeds;
	public volatile boolean   inputAudioRecordSucceeds = false;  //true if new AudioRecord succeeds;
	/**
	 * Stays -1 until a minimum buffer size is obtained.
	 */
	public volatile int       minBufferSize = -1;
	public volatile boolean  worksWithActualAudio = false;
	public volatile boolean   testedWithActualAudio = false;
	//
	//--setup fields (note later fields can be calculated---for example minBufferSizeUom--but for display we want to show the user what triggered the setup)
	public volatile boolean isForInput = true;
	public volatile int minBuildSdk = Build.VERSION_CODES.CUPCAKE;
	/**
	 * Integer.MIN_VALUE marks source, channel and encoding as not yet chosen.
	 */
	public volatile int source = Integer.MIN_VALUE;
	public volatile int samplingRate = 48000;
	
	//fields for building AudioRecord
	public volatile int channel = Integer.MIN_VALUE;
	public volatile int encoding = Integer.MIN_VALUE;
	//--end of setup fields
	
	//--setup or related fields
	public volatile boolean bufferIsInBytes = true;//false if values are floats
	//--end of setup fields
	
	
	
	//functions
	public String getMinBufferSizeUomForDisplay() {
		return (bufferIsInBytes ? "bytes" : "floats");
	}
	
	public String getAudioSourceForDisplay() {
		// Output configurations have no source, so nothing is shown.
		if (!isForInput) {
			return "";
		}
		String named = "undetermined";
		switch (source) {
		case AudioSource.DEFAULT: named = "Default Audio Source"; break;
        case AudioSource.MIC: named = "Microphone"; break;
		}
		return named + " (" + source + ")";
	}
	
	/**
	 * Same naming as the instance method but without the output check. An unknown value such as 99
	 * gives "undetermined (99)".
	 */
	public static String getAudioSourceForDisplay(int source) {
		String named = "undetermined";
		switch (source) {
		case AudioSource.DEFAULT: named = "Default Audio Source"; break;
        case AudioSource.MIC: named = "Microphone"; break;
		}
		return named + " (" + source + ")";
	}
	
	
	//
	//OUTPUT
	
	public volatile int outputDurationInSec = 2;
	/**
	 * Evaluated once at construction from the defaults: 4 * 48000 * 2 = 384000. Changing
	 * samplingRate or outputDurationInSec later does not update it.
	 */
	public volatile int outputBufferSizeInBytes = 4 * samplingRate * outputDurationInSec;
    public volatile int outputMode = AudioTrack.MODE_STREAM;

    public volatile int outputSessionId = AudioManager.AUDIO_SESSION_ID_GENERATE;

    public volatile int outputUsage = AudioAttributes.USAGE_GAME;
    public volatile int outputContentType = AudioAttributes.CONTENT_TYPE_SONIFICATION;
    public volatile int outputWriteMode = AudioTrack.WRITE_NON_BLOCKING;

}
