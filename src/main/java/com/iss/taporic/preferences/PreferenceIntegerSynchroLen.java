/*
 * Limits the integer preference to 2..8 with a default of 3 and shows each value as a power of
 * two, from 4 to 256; the stored value stays the exponent.
 */
package com.iss.taporic.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceIntegerSynchroLen extends PreferenceInteger {

	private static final String tag = PreferenceIntegerSynchroLen.class
			.getSimpleName();

	public PreferenceIntegerSynchroLen(Context context, AttributeSet attrs) {
		super(context, attrs);
		minValue = 2;
		maxValue = 8;
		startValue = 3;
		defaultValue = 3;
		value = 3;
	}

	@Override
	protected int _calculate(int progress) {
		return calculate(progress);
	}

	public static int calculate(int progress) {
		return (int) Math.pow(2, progress);
	}

}
