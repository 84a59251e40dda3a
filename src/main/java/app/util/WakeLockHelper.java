package app.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running while the log service lives. The services release the lock themselves in
 * releaseWakeLock().
 */
public abstract class WakeLockHelper {
    /**
     * Returns current when it is still held; otherwise a newly acquired PARTIAL_WAKE_LOCK.
     */
    public static PowerManager.WakeLock enableWakeLock(Context ctx, PowerManager.WakeLock current) {
        if (current != null && current.isHeld()) {
            return current;
        }
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nmeatools:LogService");
        wakeLock.acquire();
        return wakeLock;
    }
}
