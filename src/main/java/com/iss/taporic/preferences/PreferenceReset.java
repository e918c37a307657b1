/*
 * Shows a confirmation dialog that resets all settings through Prefs.reset when confirmed. The
 * dialog shows android:dialogMessage and, when android:text is set, a second centered line with
 * that text. After a positive reset it calls the registered change listener with true. The
 * preference itself stores no value.
 */
package com.iss.taporic.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.taporic.data.Prefs;

public class PreferenceReset extends DialogPreference {

	private static final String androidns = "http://schemas.android.com/apk/res/android";
	private static final String tag = PreferenceReset.class.getSimpleName();
	private TextView valueText, dialogText;
	private String suffix, dialogMessage;

	public PreferenceReset(Context context, AttributeSet attrs) {
		super(context, attrs);
		suffix = attrs.getAttributeValue(androidns, "text");
		dialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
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

		// The extra line is added only when the text attribute is present and non-empty.
		if (suffix != null && !suffix.isEmpty()) {
			valueText = new TextView(context);
			valueText.setGravity(Gravity.CENTER_HORIZONTAL);
			valueText.setTextAppearance(getContext(),
					android.R.style.TextAppearance_Medium);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			valueText.setText(suffix);
			layout.addView(valueText, params);
		}

		return layout;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // super.onClick records which button was pressed, for DialogPreference's own close
        // handling.
        super.onClick(dialog, which);
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            Prefs.reset(getContext());
            // A change listener must be set before the positive button is pressed, because its
            // result is not null-checked; the listener's return value is ignored.
            getOnPreferenceChangeListener().onPreferenceChange(this, true);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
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
    }

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}

}
