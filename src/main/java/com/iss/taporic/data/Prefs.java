/*
 * Holds app-wide settings and resources in static fields, filled once by init and updated again by
 * refresh. init stores the context, reads the version, probes audio capabilities, loads fonts and
 * the loader binaries from assets, and registers a listener. Every later change to the default
 * shared preferences calls refresh again. refresh copies the stored preference values into the
 * static fields, resetting to XML defaults first if nothing is stored. Other helpers apply the
 * theme and window flags to activities.
 */
package com.iss.taporic.data;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ListView;

import com.iss.taporic.R;
import com.iss.taporic.preferences.PreferenceIntegerSynchroLen;
import com.iss.taporic.utils.AudioPolicy;

import java.io.InputStream;
import java.util.Map;

public class Prefs implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final static String tag = Prefs.class.getSimpleName();
	private final static boolean debug = false;

	/**
	 * Key strings, each with a "taporic:" prefix.
	 */
	public static final String KEY_DATA_DIR = "taporic:data_dir";
	public static final String KEY_DATA_FILES = "taporic:data_names";
	public static final String KEY_DATA_STATES = "taporic:data_states";
	public static final String KEY_ENTRY_NAME = "taporic:entry_name";
	public static final String KEY_ENTRY_NUMBER = "taporic:entry_number";
	public static final String KEY_FULL_PATH_NAME = "taporic:full_path_name";
	public static final String KEY_SELECTED = "taporic:selected";
	public static final String KEY_SELECTED_VISIBLE = "taporic:selected_visible";

	/**
	 * Set once by init, so the setup steps run only on the first call.
	 */
	private static boolean initialized = false;
	private static Context context;
	private static final Prefs listener = new Prefs(); // SharedPreferences holds listeners weakly

	// APPLICATION INFORMATION
	public static String APP_VERSION;

	// AUDIO LOW LATENCY SUPPORT
	public static boolean AUDIO_HAS_LOW_LATENCY;
	public static int AUDIO_NATIVE_SAMPLE_RATE;
	public static int AUDIO_MAX_SAMPLE_RATE;
	// AUDIO CONFIGURED SAMPLE RATES
	public static int[] AUDIO_CONFIG_SAMPLE_RATES;

	// TYPEFACES
	public static Typeface fontNormal;
	public static Typeface fontBold;
	public static Typeface font8bit;

	// PREFERENCES: ACTIVITY
	public static final boolean BACK_IS_EXIT = false;

	// PREFERENCES: INITIAL HOME DIRECTORY
	public static String HOME_DIRECTORY;

	// PREFERENCES: APPLICATION THEME
	public static boolean USE_DARK_THEME;

	// PREFERENCES: SCREEN NEVER LOCKS
	public static boolean DISABLE_SCREEN_LOCK;

	// PREFERENCES: SCREEN NEVER DIMS
	public static boolean DISABLE_SCREEN_AUTO_DIMMING;

	// PREFERENCES: AUTO START-STOP PLAYBACK / RECORDING
	public static boolean AUTO_START_STOP;

	// PREFERENCES: AUTO VOLUME MAX
	public static boolean AUTO_VOLUME_MAX;

	// PREFERENCES: AUDIO OUTPUT: DATA PROTOCOL
	public static String OUTPUT_DATA_PROTOCOL;

	// PREFERENCES: SAMPLING RATE
	public static int OUTPUT_SAMPLE_RATE;

	// PREFERENCES: WAVE TYPE
	public static String OUTPUT_WAVE_TYPE;

	// PREFERENCES: SYNCHRO_LENGTH
	public static int SYNCHRO_LENGTH;

	// PREFERENCES: CHANNELS CONFIG
	public static String OUTPUT_CHANNELS_CONFIG;

	// PREFERENCES: AUTO START RECORD
	public static boolean INPUT_AUTO_CONVERT;

	// PREFERENCES: SAMPLING RATE
	public static int INPUT_SAMPLE_RATE;

	// LOADERS
	public static byte[] t2c44k1_Bytes;
	public static byte[] t2c48k0_Bytes;
	public static byte[] ult44k1_Bytes;
	public static byte[] ult48k0_Bytes;

	/**
	 * API level numbers as plain constants, so comparisons do not depend on the platform's
	 * Build.VERSION_CODES.
	 */
	public static final ANDROID_VERSION_CODES VERSION_CODES = new ANDROID_VERSION_CODES();

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.i(tag, "onSharedPreferenceChanged: " + key);
		// Refreshes only if the changed key still exists, so a removed key does not start a
		// refresh.
		if (sharedPreferences.contains(key)) {
			sharedPreferences.edit().commit();
			Prefs.refresh(context);
		}
	}

	private static void getVersionInfo(Context context) {
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			APP_VERSION = pinfo.versionName;
			// Drops the last dotted part, so "1.4.2" becomes "1.4"; a name without a dot stays as
			// it is.
			int i = APP_VERSION.lastIndexOf('.');
			if (-1 != i)
				APP_VERSION = APP_VERSION.substring(0, i);
		} catch (Exception e) {
			Log.e(tag, "ex.: " + e.getMessage());
			APP_VERSION = "0.0.1";
		}
	}

	public static void refresh(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> map = prefs.getAll();
		// Empty storage, as on first run, is filled with the XML defaults before anything is read.
		if (map.size() == 0)
			reset(context);

		map = prefs.getAll();

		HOME_DIRECTORY = (String) map.get("HomeDirectory");

		// Unboxing throws NullPointerException if this key is missing, so the defaults XML must
		// define every Boolean key read here.
		USE_DARK_THEME = (Boolean) map.get("UseDarkTheme");

		DISABLE_SCREEN_LOCK = (Boolean) map.get("DisableScreenLock");

		DISABLE_SCREEN_AUTO_DIMMING = (Boolean) map.get("DisableScreenAutoDimming");

		AUTO_START_STOP = (Boolean) map.get("AutoStartStop");

		AUTO_VOLUME_MAX = (Boolean) map.get("AutoVolumeMax");

		OUTPUT_DATA_PROTOCOL = (String) map.get("OutputDataProtocol");

		String sampleRateValue = (String) map.get("OutputSampleRate");
		// The rate is stored as a string and parsed; when it is absent, the native rate found by
		// getAudioSystemFeatures is used.
		OUTPUT_SAMPLE_RATE = sampleRateValue!=null? Integer.parseInt(sampleRateValue): AUDIO_NATIVE_SAMPLE_RATE;

		OUTPUT_WAVE_TYPE = "Pulse";

		Integer synchroValue = (Integer) map.get("SynchroLength");
		// A missing synchro setting falls back to 3 before PreferenceIntegerSynchroLen.calculate
		// turns it into a length.
		SYNCHRO_LENGTH = PreferenceIntegerSynchroLen.calculate(synchroValue==null? 3: synchroValue);

		// Reads the same "AutoStartStop" key, so this always equals AUTO_START_STOP.
		INPUT_AUTO_CONVERT = (Boolean) map.get("AutoStartStop");
		INPUT_SAMPLE_RATE = OUTPUT_SAMPLE_RATE;
	}

	public static void reset(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().clear().commit();
		// With readAgain set to true, the defaults are written again even after earlier calls.
		PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
		prefs.edit().commit();
	}

	private static void loadFonts(Context context) {
		AssetManager am = context.getAssets();
		fontNormal = Typeface.createFromAsset(am, "fonts/SansationLight.ttf");
		fontBold = Typeface.createFromAsset(am, "fonts/SansationBold.ttf");
		font8bit = Typeface.createFromAsset(am, "fonts/8bit.ttf");
	}

	private static void getAudioSystemFeatures(Context context) {
		int maxRate = 0;

		AUDIO_HAS_LOW_LATENCY = AudioPolicy.getLowLatency(context);
		AUDIO_NATIVE_SAMPLE_RATE = AudioPolicy.getNativeSampleRate(context);
		AUDIO_CONFIG_SAMPLE_RATES = AudioPolicy.getConfigSampleRates();
		for (int rate : AUDIO_CONFIG_SAMPLE_RATES) {
			int bufferSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize returns a negative error code for unsupported rates, so only rates
			// with a positive size count; with {22050, 44100, 48000} and 48000 rejected, the
			// maximum is 44100.
			if (bufferSize > 0)
				if (maxRate < rate)
					maxRate = rate;
		}
		Log.i(tag, "Max sampling rate: " + maxRate + " Hz");
		// Falls back to the native rate when no configured rate is accepted.
		AUDIO_MAX_SAMPLE_RATE = maxRate <= 0 ? AUDIO_NATIVE_SAMPLE_RATE : maxRate;
	}

	public static int resolve(Context context, int id) {
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(id, tv, true);
		// Returns the resource id that the current theme gives for attribute id, or 0 if the theme
		// does not define it.
		return tv.resourceId;
	}

	public static int resolveColor(Context context, int id) {
		return context.getResources().getColor(resolve(context, id));
	}

	public static void setTheme(Context context) {
		// The dark setting picks the Oric_Atmos style and the light one picks Oric_1.
		context.setTheme(USE_DARK_THEME ? R.style.Oric_Atmos : R.style.Oric_1);
	}

	public static void setActivityPreferences(Activity activity) {
		if (DISABLE_SCREEN_AUTO_DIMMING)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (DISABLE_SCREEN_LOCK)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	public static void setListActivityPreferences(ListActivity activity) {
		ListView lv = activity.getListView();
		if (lv != null) {
			lv.setDrawSelectorOnTop(false);
			lv.invalidateViews();
		}
	}

	public static void setDialogPreferences(Dialog dialog) {

	}

	/**
	 * Audio features must be read before refresh, because refresh falls back to
	 * AUDIO_NATIVE_SAMPLE_RATE.
	 */
	public static void init(Context context) {
		if (!initialized) {
			Prefs.context = context;
			getVersionInfo(context);
			getAudioSystemFeatures(context);
			loadFonts(context);
			
			loadLoaders(context);

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null)
				prefs.registerOnSharedPreferenceChangeListener(listener);

			initialized = true;
		}
		// Runs on every call, so calling init again reloads the preference values without
		// repeating the one-time setup.
		refresh(context);
	}

	// Converts a hex string to bytes, two characters per byte.
	public static byte[] toBin(String s) {
		// "1F" gives one byte, 0x1F, which is 31; a string of odd length makes charAt(i + 1) throw
		// on its last pair.
		int len = s.length();
		byte[] ret = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			ret[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return ret;
	}

	private static void loadLoaders(Context context) {
		// Loader binaries for two sample rates each are kept in memory; a missing asset leaves its
		// field null.
		t2c44k1_Bytes = loadBytesFromAssets(context, "t2c44k1.bin");
		t2c48k0_Bytes = loadBytesFromAssets(context, "t2c48k0.bin");
		ult44k1_Bytes = loadBytesFromAssets(context, "ult44k1.bin");
		ult48k0_Bytes = loadBytesFromAssets(context, "ult48k0.bin");
	}

	public static byte[] loadBytesFromAssets(Context context, String name) {
		byte[] bytes = null;
		try {
			InputStream is = context.getAssets().open(name);
			// Sizes the buffer from available() and reads it with one call.
			int size = is.available();
			bytes = new byte[size];
			is.read(bytes);
			is.close();
		} catch (Exception ex) {
			Log.e(tag, "ex.: " + ex.getMessage());
		}
		// Returns null when the asset cannot be opened or read.
		return bytes;
	}

	static class ANDROID_VERSION_CODES {
		public final static int BASE = 1;
		public final static int BASE_1_1 = 2;
		public final static int CUPCAKE = 3;
		public final static int DONUT = 4;
		public final static int ECLAIR = 5;
		public final static int ECLAIR_0_1 = 6;
		public final static int ECLAIR_MR1 = 7;
		public final static int FROYO = 8;
		public final static int GINGERBREAD = 9;
		public final static int GINGERBREAD_MR1 = 10;
		public final static int HONEYCOMB = 11;
		public final static int HONEYCOMB_MR1 = 12;
		public final static int HONEYCOMB_MR2 = 13;
		public final static int ICE_CREAM_SANDWICH = 14;
		public final static int ICE_CREAM_SANDWICH_MR1 = 15;
		public final static int JELLY_BEAN = 16;
		public final static int JELLY_BEAN_MR1 = 17;
		public final static int JELLY_BEAN_MR2 = 18;
		public final static int KITKAT = 19;
		public final static int KITKAT_WATCH = 20;
		public final static int LOLLIPOP = 21;
		public final static int LOLLIPOP_MR1 = 22;
		public final static int M = 23;
		public final static int N = 24;
	}

}
