package com.dorvotia.android.sound.lib;

import android.util.FloatMath;

/**
 * Sound pressure level (SPL) in dB for audio sources and
 * sound levels.
 *  
 */
public final class SoundPressureLevel 
/* final class to disallow extending this class */ 
{
	
	public final static boolean SPL_SETTINGS_ARE_FOR_WATER_DEFAULT = true ;
	
	public final static float splRefForAirInPascalFloat = 20E-6f; // 20
																	// micropascals
																	// (uPa or uP)
	public final static float splRefForWaterInPascalFloat = 1E-6f; // 1 uPa
	
	public final static double splRefForAirInPascalDouble = 20E-6 ; // 20 micropascals (uPa or uP)
	public final static double splRefForWaterInPascalDouble = 1E-6 ; // 1 uPa
	
	/**
	 * These defaults match the starting values of the private calibration fields below.
	 */
	public final static int SPL_CALIBRATION_IN_AIR_DB_DEFAULT = -100 ;
	public final static int SPL_CALIBRATION_IN_WATER_DB_DEFAULT = -100 ;
	
	/**
	 * These are volatile so that a value set on one thread is seen by threads measuring SPL. There
	 * are only plain reads and writes.
	 */
	private volatile static int SPL_CALIBRATION_IN_AIR_DB = -100,
			SPL_CALIBRATION_IN_WATER_DB = -100;
	
	
	public static int getSplCalibrationInAirDB() {
		return SPL_CALIBRATION_IN_AIR_DB ;
	}
	
	public static void setSplCalibrationInAirDB(int dB) {
		SPL_CALIBRATION_IN_AIR_DB = dB ;
	}

	public static int getSplCalibrationInWaterDB() {
		return SPL_CALIBRATION_IN_WATER_DB ;
	}
	
	public static void setSplCalibrationInWaterDB(int dB) {
		SPL_CALIBRATION_IN_WATER_DB = dB ;
	}

	/**
	 * SPL in dB from the RMS of the samples plus the calibration offset
	 * for water or air; -999999 for null or empty input.
	 */
	public static int calcSplInt(int[] voltsInt, boolean settingsForWater) {
		// -999999 is the sentinel result for null or empty input.
		int ret = -999999 ;
		if (voltsInt == null || voltsInt.length == 0) {
			// nothing to analyze
		} else {
			long sumSq = 0;
			for (int n = 0; n < voltsInt.length; n += 1) {
				sumSq += voltsInt[n] * voltsInt[n];
			}
			float sumSqOverLength = (float) sumSq / voltsInt.length;
			// The RMS keeps its fraction, so quiet samples below 1 still give a level. For example,
			// samples {3, -4} give sumSq 25, a mean of 12.5 and sigRMS 3.54.
			float sigRMS = FloatMath.sqrt(sumSqOverLength);

			float splRefInPascalFloat = 0.0f;
			if (settingsForWater) {
				splRefInPascalFloat = SoundPressureLevel.splRefForWaterInPascalFloat;
			} else {
				splRefInPascalFloat = SoundPressureLevel.splRefForAirInPascalFloat;
			}

			int splCalibrationRefDB = 0;
			if (settingsForWater) {
				splCalibrationRefDB = getSplCalibrationInWaterDB();
			} else {
				splCalibrationRefDB = getSplCalibrationInAirDB();
			}
			// The result is truncated after the offset is added. With sigRMS 3.54 in air,
			// 3.54 / 20E-6 = 176777, 20 × log10 gives 104.95, and adding -100 gives 4.95, which
			// truncates to 4. In water the same sigRMS gives 130.97 - 100, so 30. Silence gives
			// negative infinity, which truncates to Integer.MIN_VALUE.
			ret = (int) (20.0f * (float) Math.log10(sigRMS
					/ splRefInPascalFloat) + splCalibrationRefDB);
		}
		return ret ;
	}
	
	/**
	 * SPL in dB from the RMS of the samples plus the calibration offset
	 * for water or air; -999999 for null or empty input.
	 */
	public static float calcSplFloat(int[] volts, boolean settingsForWater) {
		float ret = -999999.0f ;
		if (volts == null || volts.length == 0) {
			// nothing to analyze
		} else {
			long sumSq = 0;
			for (int n = 0; n < volts.length; n += 1) {
				sumSq += volts[n] * volts[n];
			}
			// The mean and its square root keep their fractions: for {3, -4}, 25 / 2 = 12.5 and
			// 3.54.
			float sumSqOverLength = (float) sumSq / volts.length;
			float sigRMS = FloatMath.sqrt(sumSqOverLength);

			float splRefInPascalFloat = 0.0f;
			if (settingsForWater) {
				splRefInPascalFloat = SoundPressureLevel.splRefForWaterInPascalFloat;
			} else {
				splRefInPascalFloat = SoundPressureLevel.splRefForAirInPascalFloat;
			}

			float splCalibrationRefDB = 0;
			if (settingsForWater) {
				splCalibrationRefDB = getSplCalibrationInWaterDB();
			} else {
				splCalibrationRefDB = getSplCalibrationInAirDB();
			}
			// For sigRMS 3.54 in air the result is 104.95 - 100 = 4.95, and in water it is 130.97
			// - 100 = 30.97. Nothing is truncated.
			ret = (splCalibrationRefDB + (20.0f * (float) Math.log10(sigRMS
					/ splRefInPascalFloat)));
		}
		return ret ;
	}	

}
