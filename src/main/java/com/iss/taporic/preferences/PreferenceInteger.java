/*
 * Picks an integer with a seek bar whose progress is offset by minValue, and shows the value
 * passed through _calculate plus an optional suffix. The bounds come from styled attributes,
 * defaulting to 0 and 100. The default comes from android:defaultValue, or 50 when that is absent.
 * The positive button commits and persists the value, neutral resets to the default and persists
 * it, and negative restores the last committed value.
 */
package com.iss.taporic.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iss.taporic.R;

public class PreferenceInteger extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	protected static final boolean debug = false;
	/**
	 * value follows the bar live, startValue is the committed value shown when the dialog opens
	 * and restored on cancel, and defaultValue is the reset target.
	 */
	protected int minValue, maxValue, value, startValue, defaultValue;
	private static final String tag = PreferenceInteger.class.getSimpleName();
	private static final String androidns = "http://schemas.android.com/apk/res/android";
	private SeekBar seekBar;
	private TextView valueText, dialogText;
	private String suffix, dialogMessage;

	public PreferenceInteger(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(true);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PreferenceInteger);
		try {
			minValue = a.getInt(0, 0);
			maxValue = a.getInt(1, 100);
		} catch (Exception e) {
			minValue = 0;
			maxValue = 100;
		}
		a.recycle();

		startValue = defaultValue = value = attrs.getAttributeIntValue(androidns,
				"defaultValue", 50);
		suffix = attrs.getAttributeValue(androidns, "text");
		dialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
	}

	/**
	 * Subclasses override this to change only the displayed text; the stored value stays the bar
	 * progress plus minValue.
	 */
	protected int _calculate(int progress) {
		return calculate(progress);
	}

	public static int calculate(int progress) {
		return progress;
	}

	private void persist() {
		if (reallyShouldPersist()) {
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInteger(index, 0);
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		LinearLayout.LayoutParams params;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		dialogText = new TextView(context);
		if (dialogMessage != null)
			dialogText.setText(dialogMessage);
		layout.addView(dialogText);

		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER_HORIZONTAL);
		valueText.setTextSize(32);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueText, params);

		seekBar = new SeekBar(context);
		// The bar runs from 0 to maxValue - minValue. For example, with bounds 2..8 it has 6
		// steps, and progress 1 means value 3.
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		return layout;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		value = startValue;
		seekBar.setProgress(value - minValue);
		// At the minimum the progress does not change, so the label is set here too.
		onProgressChanged(seekBar, value - minValue, false);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setNeutralButton(R.string.reset_to_default_value, this);
	}

	/**
	 * Registered as the neutral listener here; as DialogPreference's own click handler it also
	 * receives the positive and negative buttons.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			startValue = value;
			persist();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			startValue = defaultValue;
			value = startValue;
			seekBar.setProgress(value - minValue);
			persist();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// setProgress also reports the restored value through onProgressChanged when the
			// position changes.
			value = startValue;
			seekBar.setProgress(value - minValue);
			dialog.cancel();
			break;
		default:
			break;
		}
		dialog.dismiss();
	}

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // The persisted int wins over the XML default. The fallback is the defaultValue field
        // rather than the parameter, because reallyShouldPersist returns true.
        startValue = value = reallyShouldPersist()
                ? getPersistedInt(this.defaultValue)
                : (Integer) defaultValue;
    }

    private boolean reallyShouldPersist() {
		return true;
	}

    public void onProgressChanged(SeekBar seek, int newvalue, boolean fromTouch) {
        // callChangeListener fires on every move, including programmatic ones, before anything is
        // committed, and its result is ignored.
        value = minValue + newvalue;
		String t = String.valueOf(_calculate(value));
		valueText.setText(suffix == null ? t : t.concat(suffix));
		callChangeListener(value);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

}
