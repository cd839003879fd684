// Stand-in for the maker's command scheduler: each command is an AlarmManager alarm.
package haibison.android.wls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class CommandReceiver
{

    public static void scheduleCommand(Context context, PendingIntent command, UUID id, long at, long window)
    {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setWindow(AlarmManager.RTC_WAKEUP, at, window, command);
    }

    // Each id is its own alarm: its hash is the request code.
    public static void scheduleForegroundService(Context context, Intent service, String id, long at, long window)
    {
        scheduleCommand(context,
                        PendingIntent.getForegroundService(context, id.hashCode(), service,
                                                           PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                        null, at, window);
    }

}
