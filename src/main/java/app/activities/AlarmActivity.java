/*
 * Full-screen alarm shown over the lock screen, with a station logo, the alarm message, a live
 * clock and play, remind-later and cancel buttons. All three buttons share one listener that acts
 * only on a quick double tap of the same button. Each action then stops the alarm through
 * AlarmService and closes the screen. The remind action copies this screen's extras into a new
 * alarm set ten minutes ahead, and a Timer drives the Clock task, which posts each refresh to the
 * main thread.
 */
package app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.BuildConfig;
import app.R;
import app.services.AlarmService;

import com.facebook.drawee.view.SimpleDraweeView;

import haibison.android.fad7.utils.Views;
import haibison.android.underdogs.Param;
import haibison.android.wls.CommandReceiver;
import haibison.android.wls.ToastsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class AlarmActivity extends BaseActivity
{

  //Params {
  @Param(dataTypes = Uri.class,
          type = Param.Type.INPUT)
  public static final String EXTRA_LOGO_URI = "e19577fb-92790b12-ebfe2acd-09b793bb.AlarmActivity.LOGO_URI";
  @Param(dataTypes = String.class,
          type = Param.Type.INPUT,
          required = true)
  public static final String EXTRA_ID = "e19577fb-92790b12-ebfe2acd-09b793bb.AlarmActivity.ID";
  @Param(dataTypes = Intent.class,
          type = Param.Type.INPUT,
          required = true)
  public static final String EXTRA_PLAYER_SERVICE_INTENT = "e19577fb-92790b12-ebfe2acd-09b793bb.AlarmActivity.PLAYER_SERVICE_INTENT";
  @Param(dataTypes = CharSequence.class,
          type = Param.Type.INPUT,
          required = true)
  public static final String EXTRA_ALARM_MESSAGE = "e19577fb-92790b12-ebfe2acd-09b793bb.AlarmActivity.ALARM_MESSAGE";
  //}

  private static final String ID = "e19577fb-92790b12-ebfe2acd-09b793bb.AlarmActivity";

  /**
   * Two taps on the same button must fall within this many milliseconds to count as a double tap.
   */
  private static final long DOUBLE_CLICK_MAX_PERIOD = 250l;// millis
  /**
   * 10 × 60 × 1000 = 600,000 ms; the remind label in onCreate() also says 10 minutes, so change
   * both together.
   */
  private static final long REMINDER_PERIOD = 1l * 10 * 60 * 1000;// 10 minutes

  private SimpleDraweeView draweeIcon;
  private TextView textTime;
  private TextView textAmPm;
  private TextView textDate;
  private TextView textTitle;
  private Clock clock;
  private Timer clockTimer;

  /**
   * Button ID and time of the last recorded tap; -1 means no tap yet.
   */
  private int lastClickedCmdId = -1;
  private long lastClicked = -1;

  private final View.OnClickListener buttonsOnClickListener = view -> {
    final int id = view.getId();
    final long now = System.currentTimeMillis();
    // A tap on a different button only records it below; a tap on the same button acts only within
    // the double-tap window. Example: tap play at 1000 ms, then again at 1200 ms: 200 ≤ 250, so
    // playback starts; a second tap at 1400 ms instead (400 > 250) just restarts the window.
    if (lastClickedCmdId == id)
    {
      if (lastClicked <= 0 || Math.abs(now - lastClicked) > DOUBLE_CLICK_MAX_PERIOD)
      {
        lastClicked = now;
      }
      else
      {
        // Cancel has no case here: like play and remind, it goes on to stopping the alarm and
        // finishing.
        switch (id)
        {
          case R.id.cmd__play:
            final Intent i = getIntent().getParcelableExtra(EXTRA_PLAYER_SERVICE_INTENT);
            // A failed start is logged and shown as a toast; the alarm is still stopped and the
            // screen closed below.
            try
            {
              startService(i);
            }
            catch (Throwable t)
            {
              Log.e(BuildConfig.TAG, t.getMessage(), t);
              ToastsService.startToShowShortToast(this, R.string.msg__unknown_error_try_again);
            }
            break;
          case R.id.cmd__remind:
            // Rebuilds the same alarm from this screen's extras so the reminder shows the same
            // message, logo and playback.
            final Intent alarmIntent = AlarmService.IntentBuilder.newAlarm(this)
                    .setId(getIntent().getStringExtra(EXTRA_ID))
                    .setTitle(getIntent().getCharSequenceExtra(EXTRA_ALARM_MESSAGE))
                    .setIconUri(getIntent().getParcelableExtra(EXTRA_LOGO_URI))
                    .setPlayerServiceIntent(getIntent().getParcelableExtra(EXTRA_PLAYER_SERVICE_INTENT))
                    .build();
            final long reminderAt = System.currentTimeMillis() + REMINDER_PERIOD;
            CommandReceiver.scheduleForegroundService(this,
                    alarmIntent,
                    UUID.randomUUID().toString(),
                    reminderAt,
                    5_000l);
            Log.d(BuildConfig.TAG, ID + " -> reminding at: " + new Date(reminderAt));
            break;
        }

        AlarmService.IntentBuilder.newAlarmTerminator(this).start();
        finish();
      }

      return;
    }

    //else
    lastClicked = now;
    lastClickedCmdId = id;
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Flags are added before super.onCreate() so the window turns the screen on and appears over
    // the lock screen.
    getWindow().addFlags(//show over the lock screen and keep the screen on
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Set before super.onCreate(), where BaseActivity applies its own toolbar default only when
    // this setting is absent from the intent.
    assignIntentBuilder()
            .setUseToolbarAsActionBar(false)
            .setLayoutId(R.layout.activity__alarm);

    super.onCreate(savedInstanceState);

    draweeIcon = Views.findById(this, R.id.drawee__icon);
    textTime = Views.findById(this, R.id.text__time);
    textAmPm = Views.findById(this, R.id.text__am_pm);
    textDate = Views.findById(this, R.id.text__date);
    textTitle = Views.findById(this, R.id.text__title);

    Uri logoUri = getIntent().getParcelableExtra(EXTRA_LOGO_URI);
    if (logoUri != null) draweeIcon.setImageURI(logoUri);
    textTitle.setText(getIntent().getCharSequenceExtra(EXTRA_ALARM_MESSAGE));
    final TextView textRemind = Views.findById(this, R.id.text__remind);
    // Quantity and value are both 10 to match REMINDER_PERIOD.
    textRemind.setText(getResources()
                               .getQuantityString(R.plurals.ptext__remind_in_x_minutes, 10, 10L));

    for (int id : new int[]{R.id.cmd__play, R.id.cmd__remind, R.id.cmd__cancel})
      Views.findById(this, id).setOnClickListener(buttonsOnClickListener);

    clock = new Clock(this, new Handler(), textTime, textAmPm, textDate);
    clockTimer = new Timer();
    // Ticks at once, then every 300 ms, so a minute change shows within a third of a second.
    clockTimer.schedule(clock, 0l, 300l);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // Immersive flags are reapplied on each focus gain because showing the system bars clears
    // them.
    if (hasFocus)
    {
      getWindow().getDecorView()
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                             | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                             | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                             | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                             | View.SYSTEM_UI_FLAG_FULLSCREEN
                                             | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back counts as dismissing: the alarm is stopped before the activity closes.
    AlarmService.IntentBuilder.newAlarmTerminator(this).start();
    super.onBackPressed();
  }

  @Override
  protected void onDestroy()
  {
    // Both the timer and the task are cancelled so no more ticks are scheduled once the views are
    // gone.
    clockTimer.cancel();
    clock.cancel();
    super.onDestroy();
  }

  /**
   * Runs on the Timer's background thread and only posts work to uiHandler, since the TextViews
   * must be touched on the thread that created them.
   */
  private static final class Clock extends TimerTask
  {

    private final Context context;
    private final Handler uiHandler;

    private final TextView textTime;
    private final TextView textAmPm;
    private final TextView textDate;

    public Clock(Context context, Handler uiHandler, TextView textTime, TextView textAmPm, TextView textDate)
    {
      // Only the application context is kept, so the task does not hold the activity through its
      // context.
      this.context = context.getApplicationContext();
      this.uiHandler = uiHandler;
      this.textTime = textTime;
      this.textAmPm = textAmPm;
      this.textDate = textDate;
    }

    @Override
    public void run()
    {
      uiHandler.post(() -> {
        try
        {
          final Date dateNow = new Date();
          // Follows the device's 12/24-hour setting on each tick. Example: at 13:05 the 24-hour
          // mode shows "13:05" and hides the AM/PM label, while the 12-hour mode shows "01:05"
          // plus the AM/PM text.
          final boolean is24hFmt = DateFormat.is24HourFormat(context);
          if (is24hFmt)
            textTime.setText(new SimpleDateFormat("HH:mm").format(dateNow));//24h
          else textTime.setText(new SimpleDateFormat("hh:mm").format(dateNow));//12h
          if (is24hFmt) textAmPm.setVisibility(View.GONE);
          else
          {
            textAmPm.setText(new SimpleDateFormat("a").format(dateNow));
            textAmPm.setVisibility(View.VISIBLE);
          }
          textDate.setText(java.text.DateFormat.getDateInstance().format(dateNow));
        }
        catch (Throwable t)
        {
          // A failed refresh is only logged; the next tick tries again.
          Log.e(BuildConfig.TAG, t.getMessage(), t);
        }
      });
    }
  }

}
