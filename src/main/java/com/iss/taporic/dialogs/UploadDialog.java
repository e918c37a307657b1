/*
 * Shows a themed, cancelable dialog titled with an entry's name. A progress bar stays visible
 * while a background task runs and is hidden when the task completes. The layout must be set
 * before the dialog is created, and the Home item closes the dialog.
 */
package com.iss.taporic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.iss.taporic.R;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.data.TapEntry;

public class UploadDialog extends Dialog {
    private static final String tag = UploadDialog.class.getSimpleName();
    private static final boolean debug = false;

    protected Context context;
    protected String title;
    protected ProgressBar progressBar;
    private int layout;

    public UploadDialog(Context context, TapEntry entry) {
        super(context);
        this.context = context;
        this.title = entry.getName();
    }

    /**
     * Must be called before onCreate, because the field starts at 0 and is passed straight to
     * setContentView. The layout must also contain R.id.progress_loader, or the progress bar
     * lookup fails.
     */
    protected void setLayout(int _layout) {
        layout = _layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before setContentView so that the inflated views use it.
        Prefs.setTheme(this.getContext());

        setContentView(layout);
        Prefs.setDialogPreferences(this);

        setTitle(title);
        setCancelable(true);

        progressBar = (ProgressBar) findViewById(R.id.progress_loader);
        progressBar.setVisibility(View.VISIBLE);

        // onPostExecute runs on the UI thread, which is why the progress bar can be hidden there.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                progressBar.setVisibility(View.GONE);
            }
        }.execute(null, null);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean returned;
        switch (item.getItemId()) {
            case android.R.id.home:
                dismiss();
                returned = true;
                break;
            default:
                returned = super.onMenuItemSelected(featureId, item);
                break;
        }
        return returned;
    }
}
