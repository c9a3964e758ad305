/*
 * Probes which audio recording and playback configurations the device accepts, and turns the
 * results into readable text. Static arrays of rates, channels, sources and encodings are crossed
 * into AudioConfig objects. Each object is then checked by building and releasing an AudioRecord
 * or AudioTrack, and the outcome is written back onto that same object. The display methods run
 * that sweep, list the configurations that worked and then the values that were tested, using
 * small switch helpers to label Android constants. Separately, a log-only sweep probes recording,
 * and the emitter methods find the highest of three playback rates at which a mono 16-bit
 * streaming track initializes.
 */
package com.dorvotia.android.sound.lib;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/** Analyze this device's sound capabilities as they relate to basic configurations
	for sound pressure level measurement (SPL).
 * 
 */
public final class DeviceSoundCapabilities /* final class to disallow extending this class */ {
	
	private final static String TAG = DeviceSoundCapabilities.class
			.getSimpleName();

	public static String deviceID = "TODO washere";

	/**
	 * VOLT_SAMPLES_PER_SEC_ERROR is the value inferMaxVoltageSamplingRateForDevice returns when
	 * none of its three trial rates yields a usable emitter.
	 */
	public final static int 
		VOLT_SAMPLES_PER_SEC_IN_DEFAULT = 48000 , 
		VOLT_SAMPLES_PER_SEC_IN_EMULATOR_MAX = 8000 ,
		VOLT_SAMPLES_PER_SEC_ERROR = -1 ;	

	/**
	 * Every configuration sweep crosses these five rates with the other dimensions, so adding a
	 * rate adds one configuration per encoding, source and channel combination.
	 */
	public final static int[] rates = { 8000, 22050, 44100, 48000, 96000 };
	
	public final static int[] channelsForInput = { AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.CHANNEL_IN_STEREO };
	/**
	 * The output sweep crosses four channel masks, while the input sweep uses only the two in
	 * channelsForInput.
	 */
	public final static int[] channelsForOutput = { AudioFormat.CHANNEL_OUT_DEFAULT, 
			AudioFormat.CHANNEL_OUT_MONO, 
			AudioFormat.CHANNEL_OUT_QUAD, 
			AudioFormat.CHANNEL_OUT_STEREO };
	
	/**
	 * Each configuration built by getAudioConfigArray copies this value into minBuildSdk. The
	 * check methods refuse any configuration whose value is above the running SDK level. It is
	 * raised to LOLLIPOP only by the static block below.
	 */
	public volatile static int minSdk = 1 ;
	
	/**
	 * Filled once at class load. On LOLLIPOP or later it has five encodings; on older platforms it
	 * has only the two PCM encodings.
	 */
	public static int[] encodings = null ;
	static {
		// The float and AC3 encoding constants are only offered when the running platform is
		// LOLLIPOP or later, and the required level is recorded in minSdk at the same time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			encodings = new int[] { AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT,
					AudioFormat.ENCODING_PCM_FLOAT,
					AudioFormat.ENCODING_AC3,
					AudioFormat.ENCODING_E_AC3 };
			minSdk = Build.VERSION_CODES.LOLLIPOP ;
		} else {
			encodings = new int[] { AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT };		
		}
	}
	
	/**
	 * Used only in the input sweep; output configurations leave their source unset.
	 */
	public final static int[] sourcesForInput = { MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT } ;
	
	/**
	 * Builds every tested configuration and checks each one against this device.
	 */
	public static AudioConfig[] getDeviceSoundCapabilitiesMainWorkMethod(
			boolean isForInput, boolean withActualAudio, boolean withLog ) {
		
		if (withLog) {
			Log.d(TAG + ".getDeviceSoundCapabilitiesMainWorkMethod", 
					"entering...");			
		}
		
		// The array is built without logging. The loop below then fills in each element's results
		// in place, so the returned array is the same one built here.
		AudioConfig[] ret = getAudioConfigArray(isForInput, false) ;

		for (AudioConfig ac : ret) {
			// Input configurations need checkMinBufferSize before checkAudioRecordForConfig,
			// because the record check passes ac.minBufferSize to the AudioRecord constructor.
			if (ac.isForInput) {
				checkMinBufferSize(ac);
				checkAudioRecordForConfig(ac) ;	
			} else {
				checkAudioTrackForConfig(ac);
			}
		}
		
		if (withLog) {
			Log.d(TAG + ".getDeviceSoundCapabilitiesMainWorkMethod", 
					"exiting...");
		}
		return ret;
	}
	
	/**
	 * Builds the full cross product without touching the audio system. For input there are
	 * encodings × 2 sources × 2 channels × 5 rates configurations, so 5 × 2 × 2 × 5 = 100 on
	 * LOLLIPOP or later and 40 on older platforms. Output has encodings × 4 channels × 5 rates,
	 * which is also 100 or 40.
	 */
	public static AudioConfig[] getAudioConfigArray(boolean isForInput,
			boolean withLog) {
		ArrayList<AudioConfig> ret = new ArrayList<AudioConfig>();
		if (isForInput) {
			for (int enc : encodings) {
				for (int src : sourcesForInput) {
					for (int ch : channelsForInput) {
						for (int rate : rates) {					
							AudioConfig t = new AudioConfig() ;
							t.encoding = enc ;
							t.channel = ch ;
							t.samplingRate = rate ;							
							t.source = src ;
							t.isForInput = isForInput ;
							t.minBuildSdk = minSdk ;
							ret.add(t) ;
						}
					}
				}
			}			
		} else {
			for (int enc : encodings) {
				for (int ch : channelsForOutput) {
					for (int rate : rates) {					
						AudioConfig t = new AudioConfig() ;
						t.encoding = enc ;
						t.channel = ch ;
						t.samplingRate = rate ;					
						t.isForInput = isForInput ;
						t.minBuildSdk = minSdk ;
						ret.add(t) ;
					}
				}
			}			
		}		
		// Order follows the loop nesting, with rate varying fastest, so consecutive entries differ
		// only in sampling rate.
		return ret.toArray(new AudioConfig[ret.size()]);
		
	}
	
	/**
	 * Records whether AudioRecord.getMinBufferSize accepts the rate, channel and encoding, and
	 * stores the size that the later AudioRecord attempt will use.
	 */
	public static void checkMinBufferSize(AudioConfig ac) {
		int t = AudioRecord.ERROR;
		try { 
			t = AudioRecord.getMinBufferSize(ac.samplingRate, 
					ac.channel, ac.encoding); 
		}
		catch (Throwable e) {;}
		// If the query throws, t stays at AudioRecord.ERROR, so an exception lands in the failure
		// branch the same way an error code does.
		if (t != AudioRecord.ERROR && t != AudioRecord.ERROR_BAD_VALUE) {
			Log.d(TAG
					+ ".getDeviceAudioCapabilities",
					"getMinBufferSize ok: samplingRate "
							+ ac.samplingRate + " , channel " + ac.channel
							+ ", encoding " + ac.encoding
							+ ", min buffer size or error code " + t);
			ac.inputMinBufferSizeSucceeds = true ;
		}
		else {
			// On failure, a fallback of 10000 bytes is stored so that checkAudioRecordForConfig
			// can still try to build an AudioRecord for this configuration.
			t = 10000;
			ac.inputMinBufferSizeSucceeds = false ;
			ac.failureReason = "AudioRecord.getMinBufferSize returned an error code or raised an exception" ;
		}
		// Written on both paths: the value reported by the query on success, or the fallback on
		// failure.
		ac.minBufferSize = t ;
	}

	/**
	 * Reads ac.source, samplingRate, channel, encoding and minBufferSize, and sets worksForSetup,
	 * inputAudioRecordSucceeds and failureReason. It expects checkMinBufferSize to have run first.
	 */
	public static void checkAudioRecordForConfig(AudioConfig ac) {
		// Version gate: the configuration is marked unusable without any AudioRecord being built.
		if (ac.minBuildSdk > Build.VERSION.SDK_INT) {
			ac.worksForSetup = false;
			ac.failureReason = "configuration requires a minimum version {"
					+ ac.minBuildSdk
					+ "} which is higher than the device build {"
					+ Build.VERSION.SDK_INT + "}";
		}
		else {		
			AudioRecord ar = null;
			// A constructor that throws IllegalArgumentException is counted as a failed setup.
			int state = AudioRecord.STATE_UNINITIALIZED;
			try {
				ar = new AudioRecord(ac.source,
					ac.samplingRate, ac.channel, ac.encoding, ac.minBufferSize);
				// The state is read before release, and the recorder is released at once because
				// only its state matters here.
				state = ar.getState();
				ar.release();
			} catch (IllegalArgumentException e) {
			}
			// Covers both an uninitialized recorder and a constructor that threw. In both cases
			// state still holds STATE_UNINITIALIZED.
			if (state != AudioRecord.STATE_INITIALIZED) {
				ac.inputAudioRecordSucceeds = false ;
				ac.failureReason = "creation of AudioRecord failed" ;
				ac.worksForSetup = false ;
			} else {
				ac.inputAudioRecordSucceeds = true ;
				ac.worksForSetup = true ;
				Log.d(TAG + ".getDeviceAudioCapabilities",
						"AudioRecord ok: "
						+ "samplingRate "
						+ ac.samplingRate
						+ " , channel " + ac.channel 
						+ ", encoding " + ac.encoding
						+ ", min buffer size " + ac.minBufferSize);
			}
		}
	}	

	/**
	 * Builds and releases an AudioTrack for one output configuration. Any Throwable from the
	 * builders or the constructor is caught, and its text is stored in failureReason.
	 */
	public static void checkAudioTrackForConfig(AudioConfig ac) {
		if (ac.minBuildSdk > Build.VERSION.SDK_INT) {
			ac.worksForSetup = false;
			ac.failureReason = "configuration requires a minimum version {"
					+ ac.minBuildSdk
					+ "} which is higher than the device build {"
					+ Build.VERSION.SDK_INT + "}";
		} else {
			try {
				AudioTrack myTrack;
				// On LOLLIPOP or later the track is built from an AudioFormat and AudioAttributes.
				// The usage, content type, buffer size, mode and session ID all come from the
				// AudioConfig fields.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioFormat.Builder abld = new AudioFormat.Builder();
					abld.setChannelMask(ac.channel);
					abld.setEncoding(ac.encoding);
					abld.setSampleRate(ac.samplingRate);
					AudioFormat af = abld.build();

					AudioAttributes.Builder bld = new AudioAttributes.Builder();
					bld.setUsage(ac.outputUsage);
					bld.setContentType(ac.outputContentType);
					AudioAttributes aa = bld.build();

					myTrack = new AudioTrack(aa, af,
							ac.outputBufferSizeInBytes, ac.outputMode,
							ac.outputSessionId);
				} else {
					// Below LOLLIPOP the music stream stands for the usage and content type.
					myTrack = new AudioTrack(AudioManager.STREAM_MUSIC, ac.samplingRate,
							ac.channel, ac.encoding, ac.outputBufferSizeInBytes,
							ac.outputMode, ac.outputSessionId);
				}

				int state = myTrack.getState();
				myTrack.release();
				// Only STATE_UNINITIALIZED counts as failure, so any other state the track reports
				// is treated as a working setup.
				if (state == AudioTrack.STATE_UNINITIALIZED) {
					ac.failureReason = "AudioTrack.STATE_UNINITIALIZED";
					ac.worksForSetup = false;
				} else {
					ac.worksForSetup = true;
				}

			} catch (Throwable ex) {
				ac.failureReason = "AudioTrack config raised " + ex;
				ac.worksForSetup = false;
			}
		}
	}
	
	public static void checkAudioConfigForActualAudio(AudioConfig ac) {
		
	}
	
	
	/**
	 * Runs the same per-configuration dispatch as the main sweep, for a single configuration, with
	 * the same ordering rule for input.
	 */
	public static void checkAudioConfigForConfig(AudioConfig ac) {
		if (ac.isForInput) {
			checkMinBufferSize(ac);
			checkAudioRecordForConfig(ac) ;	
		} else {
			checkAudioTrackForConfig(ac);
		}		
	}

	/**
	 * Runs a full sweep on every call and builds a report. Only configurations with worksForSetup
	 * are listed, one per line, followed by the tested rates, sources or channels, and encodings,
	 * each item ending in ", ".
	 */
	public static String getDeviceSoundCapabilitiesForDisplay(
			boolean isForInput, boolean withActualAudio, boolean withLog) {
		
		StringBuilder b = new StringBuilder(
				"The configurations that are supported by this device for " + (isForInput ? "input:" : "output:") ) ;
		
		AudioConfig[] ac = getDeviceSoundCapabilitiesMainWorkMethod(isForInput, withActualAudio, withLog) ;

		for (AudioConfig t : ac) {
			if (t.worksForSetup) {
				// For output configurations getBasicInputChannelForDisplay returns an empty
				// string, so the channel field in those lines is empty.
				b.append("\n").append(getRateForDisplay(t.samplingRate)).append(", ")
						.append(t.getAudioSourceForDisplay()).append(", ")
						.append(getBasicInputChannelForDisplay(t.channel, t.isForInput)).append(", ")
						.append(getEncodingForDisplay(t.encoding));
				if (t.isForInput) {
					b.append(", minimum buffer size ").append(t.minBufferSize).append(" ")
							.append(t.getMinBufferSizeUomForDisplay());
					// A configuration can pass the AudioRecord check even though the size query
					// failed, because the recorder was built with the 10000-byte fallback. That
					// case is flagged in the text.
					if (!t.inputMinBufferSizeSucceeds) {
						b.append(" (anomaly: the min buffer size call failed but AudioRecord setup succeeded)");
					}
				}
			}
		}

		
		b.append("\nWhat was tested:") ;
		
		b.append("\nRates:");
		for (int r : rates) {
			b.append(" ").append(r);
		}
		
		if (isForInput) {
			b.append("\nAudio Sources:");
			for (int s : sourcesForInput) {
				b.append(" ").append(AudioConfig.getAudioSourceForDisplay(s)).append(", ") ;
			}
			
			b.append("\nChannels:");						
			for (int ch : channelsForInput) {
				b.append(" ").append(getBasicInputChannelForDisplay(ch, isForInput)).append(", ") ;
			}
		} else {
			b.append("\nChannels:");						
			for (int ch : channelsForOutput) {
				b.append(" ").append(getBasicOutputChannelForDisplay(ch)).append(", ") ;
			}
			b.append("\nOutput Mode: Stream");
			// The session, usage and content type lines are added only on LOLLIPOP or later, and
			// the write mode line only when withActualAudio is true.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				b.append("\nSession: ID Generate");
				b.append("\nUsage: Game");
				b.append("\nContent Type: Sonification");
				if (withActualAudio) {
				    b.append("\nWrite Mode: Non Blocking");						
				}
			}
		}
				
		
		b.append("\nEncodings:");			
		for (int e : encodings) {
			b.append(" ").append(getEncodingForDisplay(e)).append(", ") ;
		}		
		
		
		// Appending the empty string turns the builder into its String content.
		return b + "";
		
	}

	/**
	 * Produces the input report, a blank line and then the output report, with logging off. This
	 * runs two complete sweeps.
	 */
	public static String getDeviceSoundCapabilitiesForDisplay(boolean withActualAudio) {
		return getDeviceSoundCapabilitiesForDisplay(true, withActualAudio, false)
			+ "\n\n"
			+ getDeviceSoundCapabilitiesForDisplay(false, withActualAudio, false) ;
	}
	
	/**
	 * For display use only
	 */
	public static String getDeviceSoundCapabilitiesForDisplay() {
		// Defaults withActualAudio to true.
		return getDeviceSoundCapabilitiesForDisplay(true);
	}
	
	/**
	 * Like the other label helpers here, it maps a known constant to a name and appends the raw
	 * value in parentheses, and any unmatched value gives "undetermined (value)".
	 */
	public static String getComplexInputChannelForDisplay(int enc) {
		String ret = "undetermined" ;
		switch (enc) {
		case AudioFormat.CHANNEL_IN_LEFT : ret = "Input Left" ; break ;
		case AudioFormat.CHANNEL_IN_LEFT_PROCESSED : ret = "Input Left Processed" ; break ;
		case AudioFormat.CHANNEL_IN_RIGHT : ret = "Input Right" ; break ;
		case AudioFormat.CHANNEL_IN_RIGHT_PROCESSED : ret = "Input Right Processed" ; break ;
		case AudioFormat.CHANNEL_IN_FRONT : ret = "Input Front" ; break ;
		case AudioFormat.CHANNEL_IN_FRONT_PROCESSED : ret = "Input Front Processed" ; break ;
		case AudioFormat.CHANNEL_IN_BACK : ret = "Input Back" ; break ; 
		case AudioFormat.CHANNEL_IN_BACK_PROCESSED : ret = "Input Back Processed" ; break ;
		case AudioFormat.CHANNEL_IN_X_AXIS : ret = "Input X Axis" ; break ;
		case AudioFormat.CHANNEL_IN_Y_AXIS : ret = "Input Y Axis" ; break ;
		case AudioFormat.CHANNEL_IN_Z_AXIS : ret = "Input Z Axis" ; break ;
		case AudioFormat.CHANNEL_IN_VOICE_UPLINK : ret = "Input Voice Up Link" ; break ;
		case AudioFormat.CHANNEL_IN_VOICE_DNLINK : ret = "Input Voice Down Link" ; break ;
		}
		return ret + " (" + enc + ")" ;
	}
	
	public static String getComplexOutputChannelForDisplay(int enc) {
		String ret = "undetermined" ;
		switch (enc) {
		case AudioFormat.CHANNEL_OUT_BACK_LEFT : ret = "Output Back Left" ; break ;
		case AudioFormat.CHANNEL_OUT_BACK_CENTER : ret = "Output Back Center" ; break ;
		case AudioFormat.CHANNEL_OUT_5POINT1 : ret = "Output 5-Point-1" ; break ;
		case AudioFormat.CHANNEL_OUT_7POINT1 : ret = "Output 7-Point-1" ; break ;
		}
		return ret + " (" + enc + ")" ;
	}
	
	public static String getConfigChannelForDisplay(int enc) {
		String ret = "undetermined" ;
		switch (enc) {
		case AudioFormat.CHANNEL_CONFIGURATION_MONO : ret = "Configuration Mono [deprecated]" ; break ;
		case AudioFormat.CHANNEL_CONFIGURATION_STEREO : ret = "Configuration Stereo [deprecated]" ; break ;
		case AudioFormat.CHANNEL_CONFIGURATION_DEFAULT : ret = "Configuration Default [deprecated]" ; break ;
		case AudioFormat.CHANNEL_CONFIGURATION_INVALID : ret = "Configuration Invalid [deprecated]" ; break ;
		}
		return ret + " (" + enc + ")" ;
	}	
	
	/**
	 * Returns an empty string when isForInput is false. Otherwise it labels the mono, stereo and
	 * default input masks.
	 */
	public static String getBasicInputChannelForDisplay(int enc, boolean isForInput) {
		if (! isForInput) { return "" ; }
		String ret = "undetermined" ;
		switch (enc) {
		case AudioFormat.CHANNEL_IN_MONO: ret = "Input Mono" ; break;
		case AudioFormat.CHANNEL_IN_STEREO : ret = "Input Stereo" ; break;
	    case AudioFormat.CHANNEL_IN_DEFAULT : ret = "Input Default" ; break ;
		}
		return ret + " (" + enc + ")" ;		
	}
	
	public static String getBasicOutputChannelForDisplay(int enc) {
		String ret = "undetermined" ;
		switch (enc) {
		case AudioFormat.CHANNEL_OUT_MONO : ret = "Output Mono" ; break ;
		case AudioFormat.CHANNEL_IN_STEREO : ret = "Output Stereo" ; break ;
	    case AudioFormat.CHANNEL_IN_DEFAULT : ret = "Output Default" ; break ;
	    case AudioFormat.CHANNEL_OUT_QUAD : ret = "Output Quad" ; break;
	    case AudioFormat.CHANNEL_OUT_SURROUND : ret = "Output Surround" ; break;
		}
		return ret + " (" + enc + ")" ;		
	}	
		

	/**
	 * For example, ENCODING_PCM_16BIT gives "PCM 16-Bit" followed by that constant's value in
	 * parentheses.
	 */
	public static String getEncodingForDisplay(int enc) {
		String ret = "undetermined" ;
		switch (enc) {
		case AudioFormat.ENCODING_INVALID : ret = "Invalid" ; break ;
		case AudioFormat.ENCODING_PCM_16BIT: ret = "PCM 16-Bit" ; break;
		case AudioFormat.ENCODING_PCM_8BIT : ret = "PCM 8-Bit" ; break;
		case AudioFormat.ENCODING_DEFAULT: ret = "Default" ; break;
		case AudioFormat.ENCODING_AC3 : ret = "AC3";  break ;
		case AudioFormat.ENCODING_E_AC3 : ret = "E AC3";  break ;
		case AudioFormat.ENCODING_PCM_FLOAT : ret = "PCM Float";  break ;
		}
		return ret + " (" + enc + ")" ;
	}	
	
	/**
	 * A single label table that covers both the AudioRecord result codes and its recording states.
	 */
	public static String getAudioRecordStateForDisplay(int err) {
		String ret = "undetermined" ;
		switch (err) {
			case AudioRecord.ERROR_INVALID_OPERATION :
				ret = "Error Invalid Operation" ; break ;
			case AudioRecord.ERROR_BAD_VALUE:
				ret = "Error Bad Value" ; break;
			case AudioRecord.ERROR :
				ret = "Error" ; break;
			case AudioRecord.SUCCESS :
				ret = "Success" ; break;
			case AudioRecord.RECORDSTATE_STOPPED :
				ret = "Record State Stopped" ; break; 
			case AudioRecord.RECORDSTATE_RECORDING :
				ret = "Record State Recording" ; break; 
		}
		return ret + " (" + err + ")" ;
	}
	
	
	public static String getAudioRecordStateInitForDisplay(int init) {
		String ret = "undetermined" ; 
		switch (init) {
			case AudioRecord.STATE_UNINITIALIZED : ret = "State Uninitialized" ; break;
			case AudioRecord.STATE_INITIALIZED : ret = "State Initialized" ; break;
		}
		return ret + " (" + init + ")" ;
	}
	
	public static String getAudioManagerValueForDisplay(int mgr) {
		String ret = "undetermined" ; 
		switch (mgr) {
			case AudioManager.STREAM_DTMF : ret = "Stream DTMF" ; break;
			case AudioManager.STREAM_ALARM : ret = "Stream Alarm" ; break;
			case AudioManager.STREAM_SYSTEM : ret = "Stream System" ; break;
			case AudioManager.STREAM_NOTIFICATION : ret = "Stream Notification" ; break;
			case AudioManager.STREAM_MUSIC : ret = "Stream Music" ; break;
			case AudioManager.STREAM_RING : ret = "Stream Ring" ; break;
			case AudioManager.STREAM_VOICE_CALL : ret = "Stream Voice Call" ; break;
			case AudioManager.USE_DEFAULT_STREAM_TYPE : ret = "Use Default Stream Type" ; break;
		}
		return ret + " (" + mgr + ")";
	}
	
	/**
	 * The grouping follows the device locale, so 44100 shows as "44,100 Hz" under a US locale and
	 * "44.100 Hz" under a German one.
	 */
	public static String getRateForDisplay(int rate) {
		NumberFormat nf = NumberFormat.getIntegerInstance(Locale.getDefault()) ;
		String rateStr = nf.format(rate) ;
		return rateStr + " Hz" ;		
	}
	
	/**
	 * A standalone, log-only sweep that does not use AudioConfig. It uses its own rates, channels
	 * and encodings, and always uses the MIC source.
	 */
	public static String getDeviceAudioCapabilities() {
		Log.d(TAG + ".getDeviceAudioCapabilities", "entering...") ;
		// These locals hide the static rates and encodings fields inside this method. That gives 4
		// rates × 3 channels × 6 encodings = 72 trials on LOLLIPOP or later, or 36 on older
		// platforms.
		int[] rates = new int[] { 44100, 48000, 96000, 1000000 } ;
		int[] channels = new int[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_DEFAULT } ;
		int[] encodings ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			encodings = new int[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_AC3, AudioFormat.ENCODING_E_AC3, AudioFormat.ENCODING_DEFAULT } ;
		} else {
			encodings = new int[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_DEFAULT } ;			
		}
		// Each flag is set once any single trial succeeds, and is used only for the summary logs
		// at the end.
		boolean anyOkMinBuf = false; 
		boolean anyOkAudioRecord = false ;
		for (int enc : encodings) {
			for (int ch : channels) {
				for (int rate : rates) {
					int t = AudioRecord.ERROR ;
					// As in checkMinBufferSize, an exception leaves t at AudioRecord.ERROR.
					try { t = AudioRecord.getMinBufferSize(rate, ch, enc) ; }
					catch (Throwable e) {;}
					boolean ok = true ;
					if (t != AudioRecord.ERROR && t != AudioRecord.ERROR_BAD_VALUE) {
						Log.d(TAG + ".getDeviceAudioCapabilities", "getMinBufferSize " + ok + ": samplingRate " + rate + " , channel " + ch + ", encoding " + enc + ", min buffer size or error code " + t) ;
						anyOkMinBuf = true ;
					} else {
						// The same 10000-byte fallback as checkMinBufferSize, so the recorder
						// attempt below still runs.
						t = 10000 ;
					}
					AudioRecord ar = null ;
					// A constructor exception counts as not initialized.
					int state = AudioRecord.STATE_UNINITIALIZED ;
					try {
					ar = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, ch, enc, t);
					state = ar.getState() ;
					ar.release() ;
					} catch (IllegalArgumentException e) {
					}
					if (state == AudioRecord.STATE_INITIALIZED) {
						anyOkAudioRecord = true ;
						Log.d(TAG + ".getDeviceAudioCapabilities","AudioRecord ok: samplingRate " + rate + " , channel " + ch + ", encoding " + enc + ", min buffer size " + t) ;						
					} 					
				}
			}
		}
		// These summary lines are logged only when every trial of that kind failed.
		if (! anyOkMinBuf) {
			Log.d(TAG + ".getDeviceAudioCapabilities", "all getMinBufferSize failed") ;
		}
		if (! anyOkAudioRecord) {
			Log.d(TAG + ".getDeviceAudioCapabilities", "all AudioRecord failed") ;
		}
		return "TODO 2014-11 getDeviceAudioCapabilities";
	}
	
	/**
	 * Sizes a mono 16-bit streaming music track from AudioTrack.getMinBufferSize. It returns null
	 * after releasing the track if it did not initialize; constructor exceptions reach the caller.
	 */
	public static AudioTrack getBasicEmitterPreV21(int voltSamplesPerSec) {		
		int lenBytes = AudioTrack.getMinBufferSize(voltSamplesPerSec,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

		AudioTrack emitter = new AudioTrack(AudioManager.STREAM_MUSIC,
				voltSamplesPerSec, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, lenBytes, AudioTrack.MODE_STREAM);

		int state = emitter.getState();
		if (state == AudioTrack.STATE_UNINITIALIZED) {
			emitter.release();
			emitter = null;
		}
		return emitter;
	}
	
	/**
	 * Its body is the same as getBasicEmitterPreV21, including the stream-type constructor.
	 */
	public static AudioTrack getBasicEmitterV21(int voltSamplesPerSec) {
		int lenBytes = AudioTrack.getMinBufferSize(voltSamplesPerSec,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

		AudioTrack emitter = new AudioTrack(AudioManager.STREAM_MUSIC,
				voltSamplesPerSec, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, lenBytes, AudioTrack.MODE_STREAM);

		int state = emitter.getState();
		if (state == AudioTrack.STATE_UNINITIALIZED) {
			emitter.release();
			emitter = null;
		}
		return emitter;
	}	
		
	
	
	/**
	 * Chooses the emitter helper by SDK level and releases any track left uninitialized. Every
	 * Throwable is logged and turned into a null return, so callers only need to test for null.
	 */
	public static AudioTrack getEmitter(int voltSamplesPerSec) {
		try {
			AudioTrack emitter;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Log.d(TAG + ".getEmitter", 
						"pre v 21: Build.VERSION.SDK_INT {" + Build.VERSION.SDK_INT + "} " + 
						"voltSamplesPerSec {" + voltSamplesPerSec + "}");
				emitter = getBasicEmitterPreV21(voltSamplesPerSec);
			} else {
				Log.d(TAG + ".getEmitter", 
						"post v 21: Build.VERSION.SDK_INT {" + Build.VERSION.SDK_INT + "} " + 
						"voltSamplesPerSec {" + voltSamplesPerSec + "}");
				emitter = getBasicEmitterV21(voltSamplesPerSec);				
			}
			// A second state check after the helper's own check; an uninitialized track is
			// released here before null is returned.
			int state = emitter.getState(); // TODO move into 'low level' routines?
			if (state == AudioTrack.STATE_UNINITIALIZED) {
				emitter.release();
				emitter = null;
			}					

			return emitter;
		} catch (Throwable th) {
			Log.e(TAG + ".getEmitter", 
					"{" + th + "} with " + 
							"voltSamplesPerSec {" + voltSamplesPerSec + "}");
			return null;
		}
	}
	
	/**
	 * Tries 96000, then 48000, then 8000 Hz, and returns the first rate whose emitter is non-null.
	 * For example, a device that fails at 96000 and succeeds at 48000 returns 48000. If all three
	 * fail, it returns VOLT_SAMPLES_PER_SEC_ERROR, which is -1.
	 */
	public static int inferMaxVoltageSamplingRateForDevice() {
		int voltSamplingRate = 96000 ;
		AudioTrack emitter = getEmitter(voltSamplingRate);
		if (emitter == null) {
			voltSamplingRate = 48000;
			emitter = getEmitter(voltSamplingRate);
			if (emitter == null) {
				voltSamplingRate = 8000;
				emitter = getEmitter(voltSamplingRate);
				if (emitter == null) {
					voltSamplingRate = VOLT_SAMPLES_PER_SEC_ERROR;
				}
			}
		}
		// Only the rate is kept; the track that proved it is released.
		if (emitter != null) {
			emitter.release();
		}
		Log.d(TAG + ".inferMaxVoltageSamplingRateForDevice", 
				"returning voltSamplingRate {" + voltSamplingRate + "} " +
						"Build.VERSION.SDK_INT {" + Build.VERSION.SDK_INT + "}");
		return voltSamplingRate;
	}
	
	
	

}
