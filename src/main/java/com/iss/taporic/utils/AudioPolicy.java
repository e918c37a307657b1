package com.iss.taporic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

/**
 * What the audio system offers: low latency, the native output rate and the rates the loaders
 * exist for.
 */
public class AudioPolicy {

	private static final int[] CONFIG_SAMPLE_RATES = { 44100, 48000 };

	public static boolean getLowLatency(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
	}

	/**
	 * The output rate AudioManager reports, or 44100 when it reports none.
	 */
	public static int getNativeSampleRate(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		return rate != null ? Integer.parseInt(rate) : 44100;
	}

	public static int[] getConfigSampleRates() {
		return CONFIG_SAMPLE_RATES;
	}
}
