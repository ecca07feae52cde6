/*
 * Converts raw measurements into display text or numbers for either metric or imperial units:
 * distances and heights in meters, speeds, weights in kilograms and durations in seconds. Unit
 * labels come from Android string resources through the supplied Context. The *Parts methods
 * return arrays pairing number text with labels, while the *Value and *Units methods return each
 * half separately. All decimal text goes through formatDecimal, and a boolean metric flag picks
 * the unit system in every call.
 */
package com.norvitia.pedometerwalking.utils;

import android.content.Context;

import com.norvitia.pedometerwalking.R;

import java.util.Locale;

public class UnitConversions {

	/**
	 * Divisor from km/h to m/s and multiplier back, e.g. 36 km/h / 3.6 = 10 m/s.
	 */
	private static final float KMH_MS = 3.6f;

	private static final double KM_TO_M = 1000.0;

	private static final double MI_TO_FT = 5280.0;

	/**
	 * Constants named A_TO_B convert A to B by multiplication.
	 */
	public static final double MS_TO_S = 0.001;
	public static final double ML_TO_L = 0.001;
	public static final double L_TO_KCAL = 5.0;
	public static final double KG_TO_LB = 2.2046;
	public static final double S_TO_MIN = 0.016666666666666666;
	private static final double MIN_TO_S = 60.0;
	static final double W_TO_KGM = 6.12;
	static final double KGM_TO_KCAL = 0.00234192037470726;
	static final double W_TO_KCAL_S = 0.0002444;
	private static final double S_TO_MS = 1000.0;
	private static final double KM_TO_MI = 0.621371192;
	public static final double FT_TO_MI = 0.0001893939393939394;
	public static final double MI_TO_KM = 1.6093440006146922;
	private static final double M_TO_KM = 1.0E-3;
	private static final double M_TO_MI = 6.21371192E-4;
	private static final double M_TO_FT = 3.28083989376;
	public static final String PREFS_NAME = "PrefsFile";
	public static final String PREFS_UNITS = "units";
	public static final String PREFS_METERS = "meters";
	public static final String PREFS_FEET = "feet";

	/**
	 * Returns {whole part, thousandths part, major label, minor label}. Non-finite input yields
	 * "0", "0" plus the labels. The whole part is left-padded to three digits but never truncated,
	 * so 1234 stays "1234".
	 */
	public static String[] getSeparateDistanceParts(Context ctx,
			float distance, boolean metric) {

		String[] ret = new String[4];

		if ((Double.isNaN(distance)) || (Double.isInfinite(distance))) {
			ret[0] = "0";
			ret[1] = "0";
			ret[2] = ctx.getString(metric ? R.string.unit_kilometer
					: R.string.unit_mile);
			ret[3] = ctx.getString(metric ? R.string.unit_meter
					: R.string.unit_empty);
			return ret;
		}

		// Input is in meters: M_TO_KM gives km and M_TO_MI gives miles, so 12345 m with
		// metric true gives 12.345.
		float realDistance = (float) (distance * (metric ? M_TO_KM : M_TO_MI));

		// Example: 5250 m metric gives 5.25 km, so split1 is 5 and becomes "005".
		int split1 = (int) Math.floor(realDistance);
		String result1 = String.valueOf(split1);
		if (split1 < 10)
			result1 = "00" + String.valueOf(split1);
		else if (split1 < 100)
			result1 = "0" + String.valueOf(split1);
		// Floor truncates rather than rounds, so 0.25 gives 250 ("250") and 0.9996 gives 999.
		int split2 = (int) Math.floor((realDistance - split1) * 1000.0F);
		String result2 = String.valueOf(split2);
		if (split2 < 10)
			result2 = "00" + String.valueOf(split2);
		else if (split2 < 100) {
			result2 = "0" + String.valueOf(split2);
		}
		ret[0] = result1;

		ret[1] = result2;
		ret[2] = ctx.getString(metric ? R.string.unit_kilometer
				: R.string.unit_mile);
		ret[3] = ctx.getString(metric ? R.string.unit_meter
				: R.string.unit_empty);
		return ret;
	}

	/**
	 * Non-finite input leaves ret[0] null, so callers must check it before display.
	 */
	public static String[] getDistanceParts(Context ctx, float distance,
			boolean metric) {

		String[] ret = new String[2];

		if ((Double.isNaN(distance)) || (Double.isInfinite(distance))) {
			ret[0] = null;
			ret[1] = ctx.getString(metric ? R.string.unit_meter
					: R.string.unit_feet);
			return ret;
		}

		float realDistance;
		int unitId;
		if (metric) {
			realDistance = (float) (distance * M_TO_KM);
			unitId = R.string.unit_kilometer;
		} else {
			realDistance = (float) (distance * M_TO_MI);
			unitId = R.string.unit_mile;
		}

		// Two decimals with trailing zeros stripped, so 1500 m gives "1.5" km.
		ret[0] = formatDecimal(realDistance, 2);
		ret[1] = ctx.getString(unitId);

		return ret;
	}

	/**
	 * Height arrives in meters and is converted only for imperial, e.g. 2 m gives about 6.56 ft.
	 */
	public static String[] getHeightParts(Context ctx, float height,
			boolean metric) {

		String[] ret = new String[2];

		if ((Double.isNaN(height)) || (Double.isInfinite(height))) {
			ret[0] = null;
			ret[1] = ctx.getString(metric ? R.string.unit_meter
					: R.string.unit_feet);
			return ret;
		}

		float realHeight = height;
		int unitId = R.string.unit_meter;
		if (!metric) {
			realHeight = (float) (realHeight * M_TO_FT);
			unitId = R.string.unit_feet;
		}

		ret[0] = formatDecimal(realHeight, 2);
		ret[1] = ctx.getString(unitId);

		return ret;
	}

	/**
	 * Speed is treated as km/h and only scaled by KM_TO_MI for imperial. Non-finite input returns
	 * both entries null.
	 */
	public static String[] getSpeedParts(Context ctx, float speed,
			boolean metric) {
		String[] ret = new String[2];

		if ((Double.isNaN(speed)) || (Double.isInfinite(speed))) {
			ret[0] = null;
			ret[1] = null;
			return ret;
		}

		float realSpeed = speed;
		String unit;
		if (metric)
			unit = ctx.getString(R.string.km_h);
		else {
			realSpeed = (float) (realSpeed * KM_TO_MI);
			unit = ctx.getString(R.string.unit_mile_hour);
		}

		ret[0] = formatDecimal(realSpeed, 2);
		ret[1] = unit;

		return ret;
	}

	/**
	 * One decimal, e.g. 10 km/h imperial gives 6.21371 and then "6.2".
	 */
	public static String getSpeedValue(float speed, boolean metric) {
		float realSpeed = speed;
		if (!metric) {
			realSpeed = (float) (realSpeed * KM_TO_MI);
		}
		return formatDecimal(realSpeed, 1);
	}

	public static float getSpeedValueInFloat(float speed, boolean metric) {
		float realSpeed = speed;
		if (!metric) {
			realSpeed = (float) (realSpeed * KM_TO_MI);
		}
		return realSpeed;
	}

	public static String getSpeedUnits(Context ctx, boolean metric) {
		String unit = metric ? ctx.getString(R.string.km_h) : ctx
				.getString(R.string.unit_mile_hour);
		return unit;
	}

	public static float getHeightValue(float height, boolean metric) {
		float realHeight = height;
		if (!metric)
			realHeight = (float) (realHeight * M_TO_FT);
		return realHeight;
	}

	public static String getHeightUnits(Context ctx, boolean metric) {
		return ctx
				.getString(metric ? R.string.unit_meter : R.string.unit_feet);
	}

	/**
	 * Unlike getDistanceParts, this has no NaN or infinity check, so such values pass straight
	 * through.
	 */
	public static float getDistanceValue(float distance, boolean metric) {
		float realDistance = metric ? (float) (distance * M_TO_KM)
				: (float) (distance * M_TO_MI);

		return realDistance;
	}

	public static String getDistanceUnits(Context ctx, boolean metric) {
		return ctx.getString(metric ? R.string.unit_kilometer
				: R.string.unit_mile);
	}

	/**
	 * Formats with US separators and comma grouping, then strips trailing zeros and a dangling
	 * point. For example, 1234.50 at precision 2 gives "1,234.5", and 12.00 gives "12".
	 */
	public static String formatDecimal(double value, int precision) {
		String s = String.format(Locale.US, "%1$,." + precision + "f", value).replaceAll("[0]*$", "").replaceAll("\\.$", "");
		return s;
	}

	/**
	 * Splits total seconds into days, hours below 24, minutes and seconds. Example: 3725 gives
	 * "1:02:05", while 90061 gives "1:01:01:01" because the day field appears only once at least
	 * one full day has passed.
	 */
	public static String convertSecondsToHMmSs(long seconds) {
		long s = seconds % 60L;
		long m = seconds / 60L % 60L;
		long h = seconds / 3600L % 24L;
		long d = seconds / 86400L;

		// Format uses the default locale, unlike formatDecimal, which forces US.
		return d < 1L ? String.format("%d:%02d:%02d", h, m, s)
				: String.format("%d:%02d:%02d:%02d", d, h, m, s);
	}

	public static double convertKGtoLBS(double kg) {
		return kg * KG_TO_LB;
	}

	public static float convertKMHtoMS(float value) {
		return value / KMH_MS;
	}

	public static double convertLBSToKG(double lb) {
		return lb / KG_TO_LB;
	}

	/**
	 * Weight is taken in kilograms; imperial converts first, e.g. 70 kg gives 154.322 lb, shown as
	 * "154.3".
	 */
	public static String getWeightUnitsValue(double weight, boolean metric) {
		String value = Double.toString(weight);
		if (!metric) {
			value = formatDecimal(UnitConversions.convertKGtoLBS(weight), 1);
		} else {
			value = formatDecimal(weight, 1);
		}
		return value;
	}

	/**
	 * Inverse of convertKMHtoMS, e.g. 10 m/s gives 36 km/h.
	 */
	public static float convertMS_KMH(float value) {
		return value * KMH_MS;
	}

}
