/*
 * Handles exceptions that escape a thread by printing the thread's name and stack trace to
 * standard error, then interrupting that thread.
 */
package space.sdk.core.entities.thread;

import org.apache.commons.lang3.exception.ExceptionUtils;

import space.sdk.core.SpaceSDK;
import space.sdk.core.service.LogServiceOld;

public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        System.err.println(ls.error("Uncaught Exception in Thread: " + t.getName()));
        // fatal only builds a prefixed string, so the trace reaches standard error through
        // printStackTrace below.
        ls.fatal(ExceptionUtils.getStackTrace(e));
        e.printStackTrace();

        // Interrupt the thread
        System.err.println(ls.error("Interrupting the Thread..."));
        t.interrupt();
    }
}
