/*
 * Logs an uncaught exception, schedules a restart, then defers to the earlier default handler.
 */
package support

import android.util.Log
import com.talratix.MainActivity

/**
 * Обработчик необработанных исключений: пишет исключение в лог, планирует перезапуск
 * [activity] через 2 секунды и передаёт исключение прежнему обработчику по умолчанию
 * (на устройстве тот завершает процесс).
 */
class CrashHandler(private val activity: MainActivity) : Thread.UncaughtExceptionHandler {

    /**
     * This is captured at construction, so build this handler before installing it as the default;
     * otherwise it would hand exceptions to itself.
     */
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, error: Throwable) {
        Log.e("tv_launcher", "необработанное исключение в потоке ${thread.name}", error)
        activity.scheduleRestart()
        previous?.uncaughtException(thread, error)
    }
}
