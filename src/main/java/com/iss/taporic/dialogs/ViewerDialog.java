/*
 * Base for dialogs that load and show one entry's content. onCreate inflates the layout the
 * subclass set, then calls setup on the UI thread. It runs parse on a background thread while a
 * progress bar spins, then calls update on the UI thread and hides the bar. A close icon added to
 * the options menu and the Home item both dismiss the dialog.
 */
package com.iss.taporic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.iss.taporic.R;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.data.TapEntry;

public abstract class ViewerDialog extends Dialog {
    private static final String tag = ViewerDialog.class.getSimpleName();
    private static final boolean debug = false;

    protected Context context;
    protected String title;
    protected ProgressBar progressBar;
    private int layout;

    /**
     * Runs on the UI thread, before parse is started.
     */
    abstract protected void setup();

    /**
     * Runs on an AsyncTask background thread, so it must not touch views. Its result reaches
     * onPostExecute, but update runs whatever it returns.
     */
    abstract protected boolean parse();

    abstract protected void update();

    public ViewerDialog(Context context, TapEntry entry) {
        super(context);
        this.context = context;
        this.title = entry.getName();
    }

    /**
     * Must be set before onCreate, and the layout needs a view with id progress_loader.
     */
    protected void setLayout(int _layout) {
        layout = _layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Prefs.setTheme(this.getContext());

        setContentView(layout);
        Prefs.setDialogPreferences(this);

        setTitle(title);
        setCancelable(true);

        progressBar = (ProgressBar) findViewById(R.id.progress_loader);
        progressBar.setVisibility(View.VISIBLE);

        setup();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                return parse();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                update();
                progressBar.setVisibility(View.GONE);
            }
        }.execute(null, null);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean returned;
        switch (item.getItemId()) {
            case R.id.action_exit:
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returned;
        returned = super.onCreateOptionsMenu(menu);
        MenuItem item;
        // The item uses the id action_exit, so onMenuItemSelected dismisses the dialog just as it
        // does for Home. Its icon is resolved from the current theme attribute.
        item = menu.add(Menu.NONE, R.id.action_exit, Menu.NONE, null);
        item.setIcon(Prefs.resolve(context, R.attr.ic_close));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return returned;
    }
}
