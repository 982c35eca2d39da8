package androidx.appcompat.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;

/** Alarm helper outlined from the app: an exact wake-up alarm that also fires in idle mode (API 23+). */
public final class b_2 {
    public static void g(AlarmManager manager, long triggerAtMillis, PendingIntent operation) {
        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
