/*
 * Shows live recorder audio on a waveform scope and a spectrum view. onCreate builds the Recorder
 * first, so the Scope can take its sample rate, then attaches a sink that reposts each buffer to
 * the UI thread, passing it to the optional dsp and then to the scope. The activity ends as soon
 * as it is paused, and finish releases the headset manager and the recorder.
 */
package com.iss.taporic;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.filters.Dsp;
import com.iss.taporic.model.recorders.Recorder;
import com.iss.taporic.tools.scope.Scope;
import com.iss.taporic.tools.scope.ScopeView;
import com.iss.taporic.tools.scope.SpectrumView;
import com.iss.taporic.utils.HeadsetManager;

public class ScopeActivity extends Activity {
    private static final String tag = TrackPadActivity.class.getSimpleName();
	private static final boolean debug = false;
    private boolean finished;
    private Recorder recorder;
	private ScopeView scopeView;
	private SpectrumView spectrumView;
	private HeadsetManager headsetManager;
	private Scope scope;
	private Dsp dsp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Prefs.init(this);
		// The theme must be applied before super.onCreate and setContentView, or the inflated
		// views would not use it.
		Prefs.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scope_activity);
		Prefs.setActivityPreferences(this);
		headsetManager = new HeadsetManager(this);
		recorder = new Recorder();
		scopeView = (ScopeView)findViewById(R.id.scope);
		spectrumView = (SpectrumView)findViewById(R.id.spectrum);
		scope = new Scope(scopeView, spectrumView, recorder.getSampleRate());
		recorder.attachSink(new Recorder.RecorderSink() {
			@Override
			public void release() {
			}
			@Override
			public void processData(final short[] data, final int size) {
				// recorder callbacks arrive off the UI thread
				ScopeActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// A null dsp skips filtering, so the scope gets the raw samples.
						if (dsp != null) {
							dsp.processData(data, size);
						}
						scope.processData(data, size);
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (debug) { Log.i(tag, "onCreateOptionsMenu"); }
		return true;
	}

    @Override
    public void finish() {
    	Log.i(tag, "finish called.");
    	headsetManager.release();
    	recorder.release();
        super.finish();
        // Setting this stops the onPause that follows finishing from calling finish again and
        // releasing twice.
        finished = true;
    }

    @Override
    public void onBackPressed() {
    	Log.i(tag, "onBackPressed");
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume, so a later pause will end the activity.
        finished = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (!finished) {
            finish();
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = true;
		switch (item.getItemId()) {
		// Settings is reported as handled but does nothing.
		case R.id.action_settings:
			break;
		case android.R.id.home:
		case R.id.action_home:
			onBackPressed();
			break;
		default:
			done = super.onOptionsItemSelected(item);
			break;
		}
		return done;
	}
}
