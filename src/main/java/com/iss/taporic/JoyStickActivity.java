package com.iss.taporic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.iss.taporic.data.FileTap;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.players.Player;
import com.iss.taporic.model.players.PlayerAudioTap;
import com.iss.taporic.model.players.PlayerAudioTrackPad;
import com.iss.taporic.model.recorders.Recorder;
import com.iss.taporic.model.recorders.RecorderMonitor;
import com.iss.taporic.utils.HeadsetManager;
import com.iss.taporic.widgets.JoyStickView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("ClickableViewAccessibility")
public class JoyStickActivity
	extends Activity
    implements Player.PlayerProgressHandler
{
    private static final String tag = JoyStickActivity.class.getSimpleName();
	private static final boolean debug = false;

    private PlayerAudioTrackPad player;
    private Recorder recorder;

    private HeadsetManager headsetManager;
	private JoyStickView joystick;
    private boolean finished;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        // The theme must be set before super.onCreate.
        Prefs.init(this);
        Prefs.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joystick_activity);
        Prefs.setActivityPreferences(this);

        headsetManager = new HeadsetManager(this);

        // joystick: releases and movements go to the player, a release as the centre
        joystick = (JoyStickView)findViewById(R.id.joystick);
        joystick.setOnJoyStickMovedListener(new JoyStickView.JoyStickMovedListener()
        {
            @Override
            public void OnReleased()
            {
                Log.i(tag, "OnReleased");
                sender.send(new char[] {0, 0, 0});
            }

            @Override
            public void OnMoved(int pan, int tilt)
            {
                Log.i(tag, "OnMoved: pan: " + pan + " tilt: " + tilt);
                sender.send(new char[] {(char) (pan & 0xff), (char) (tilt & 0xff), 0});
            }
        });

        // Audio output starts as soon as the activity is created.
        player = new PlayerAudioTrackPad();
        player.setPlayerProgressHandler(this);
        sender = new TrackPadSender();
        player.start();

        recorder = new Recorder();
        recorder.attachSink(new RecorderMonitor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.joystick_menu, menu);
        return true;
    }

    /**
     * Releases the headset manager, recorder and player. The flag set afterwards keeps onPause
     * from finishing a second time.
     */
    @Override
    public void finish()
    {
        Log.i(tag, "finish called.");
        headsetManager.release();
        recorder.release();
        player.stop();
        player.release();
        super.finish();
        finished = true;
    }

    @Override
    public void onBackPressed()
    {
        Log.i(tag, "onBackPressed");
        super.onBackPressed();
    }

    /**
     * shows the contextual popup for the action button
     */
    private void showPopUpMenu()
    {
        View menuItemView = findViewById(R.id.action_menu);
        PopupMenu popupMenu = new PopupMenu(this, menuItemView);
        popupMenu.getMenuInflater().inflate(R.menu.joystick_menu_overflow, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                return onOptionsItemSelected(item);
            }
        });
        setForceShowIcon(popupMenu);
        popupMenu.show();
    }

    /**
     * forces the popup menu to show its item icons via reflection
     */
    public static void setForceShowIcon(PopupMenu popupMenu)
    {
        try
        {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for(Field field : fields) {
                if("mPopup".equals(field.getName()))
                {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // ignore all exceptions and simply show the icons is nice to have...
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        finished = false;
    }

    /**
     * Leaving the screen always finishes the activity, so the audio resources are released
     * whenever it is paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (!finished)
            finish();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
            case R.id.action_home:
                onBackPressed();
                break;
            case R.id.action_menu:
                showPopUpMenu();
                break;
            case R.id.action_upload_driver:
                uploadDriver();
                break;
            case R.id.action_upload_chrono:
                uploadChrono();
                break;
            case R.id.action_upload_demo:
                uploadDemo();
                break;
            default:
                result = super.onOptionsItemSelected(item);
         }
        return result;
    }

    /**
     * captures hard key presses; back and menu are not handled here,
     * all other keys get the default handling
     *
     * @param keyCode the key code to handle
     * @param event   the entire key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and menu return false so the default handling still runs. Volume up and the headset
        // hook start tracking so a long press reaches onKeyLongPress. All other keys get the default
        // handling, so volume down still sets the volume.
        boolean result;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                result = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                event.startTracking();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * handles hard key releases: back goes back, menu shows the popup menu
     *
     * @param keyCode the key code to handle
     * @param event   the entire event details
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The logged key name is the fourth space-separated token of KeyEvent.toString(), with
        // commas turned into spaces. It is only used for the log.
        String[] eventElements = event.toString().split(" ");
        String k = eventElements[3].replace(',', ' ');
        Log.w(tag, "onKeyUp: " + k);
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getRepeatCount() == 0)
                    showPopUpMenu();
                break;
            default:
        }
        // Every key release is reported as handled.
        return true;
    }

    /**
     * captures hard key long presses; back and menu are not handled here,
     * all other keys are consumed
     *
     * @param keyCode the key code to handle
     * @param event   the entire event details
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // Back and menu long presses are left to the default handling. All other long presses are
        // consumed.
        boolean result;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * The data must hold at least three chars. The first three are logged in hex, e.g. 10 prints
     * as " a".
     */
    private void send(char[] data)
    {
        int x = data[0];
        int y = data[1];
        int b = data[2];
        Log.w(tag, String.format("send: %2x %2x %2x", x, y, b));
        player.send(data);
    }

    @Override public void onPlayerProgress(int percent) {}

    @Override public void onPlayerFinished() {}

    private void uploadDriver()
    {
        upload("driver.tap");
    }

    private void uploadChrono()
    {
        upload("chrono.tap");
    }

    /**
     * Plays the first entry of the bundled asset name (e.g. "chrono.tap") through a separate
     * player. That player stops and releases itself when playback finishes.
     */
    private void upload(String name)
    {
        final PlayerAudioTap tapPlayer = new PlayerAudioTap();
        tapPlayer.setPlayerProgressHandler(new Player.PlayerProgressHandler()
        {
            @Override
            public void onPlayerProgress(int percent)
            {

            }

            @Override
            public void onPlayerFinished()
            {
                tapPlayer.stop();
                tapPlayer.release();
            }
        });
        byte[] bytes = Prefs.loadBytesFromAssets(this, name);
        FileTap fileTap = new FileTap("", name);
        fileTap.load(bytes);
        tapPlayer.start(fileTap.entries.get(0));
    }

    private void uploadDemo()
    {
        upload("demo.tap");
    }

    /**
     * Forwards data to the activity's send.
     */
    public class TrackPadSender
    {
        public void send(char[] data) { JoyStickActivity.this.send(data); }
    }
    private TrackPadSender sender;
}
