/*
 * Boots the shared SDK and checks from the outside that annotated task classes get run: a
 * repeating task's counter keeps climbing, a run-later task fires exactly once, a cron task fires
 * at second zero of a minute, and an exception thrown in a dedicated thread is printed to standard
 * error. The test never creates the task instances itself, so each task records its runs in static
 * fields that the test methods read.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.ZonedDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import space.sdk.core.entities.task.CronTask;
import space.sdk.core.entities.task.CronTaskInterface;
import space.sdk.core.entities.task.NebulaTask;
import space.sdk.core.entities.task.RunLater;
import space.sdk.core.entities.task.RunLaterInterface;
import space.sdk.core.entities.task.ScheduleTask;
import space.sdk.core.service.ThreadService;

class TaskTest {

    @ScheduleTask(name = "test-repeat", delay = 0, period = 50)
    public static class RepeatTask extends NebulaTask {
        /**
         * Atomic because the scheduler's thread increments it while the test thread polls it.
         */
        static final AtomicInteger runs = new AtomicInteger();

        @Override
        public void run() {
            runs.incrementAndGet();
        }
    }

    @RunLater(name = "test-once", delay = 100)
    public static class OnceTask implements RunLaterInterface {
        static final AtomicInteger runs = new AtomicInteger();

        @Override
        public void run() {
            runs.incrementAndGet();
        }
    }

    @CronTask(cronExpression = "* * * * *")
    public static class MinuteTask implements CronTaskInterface {
        static final CountDownLatch ran = new CountDownLatch(1);
        /**
         * Volatile so the test thread sees the time written on the task's thread.
         */
        static volatile ZonedDateTime at;

        @Override
        public void run() {
            at = ZonedDateTime.now();
            ran.countDown();
        }
    }

    @Test
    void declaredTasksRunOnTheirSchedules() throws Exception {
        TestBoot.sdk();
        // With delay 0 and period 50, three runs should arrive after about 100 ms, and 5000 ms
        // leaves room for a slow boot.
        TestBoot.waitFor(() -> RepeatTask.runs.get() >= 3, 5000);
        TestBoot.waitFor(() -> OnceTask.runs.get() >= 1, 5000);
        // 300 ms is three times the 100 ms delay, so a wrongly repeated run would show up before
        // the count is checked.
        Thread.sleep(300);
        assertEquals(1, OnceTask.runs.get());
    }

    @Test
    void aCronTaskRunsAtTheStartOfEachMinute() throws Exception {
        TestBoot.sdk();
        // The pattern matches every minute, so the first run can be up to 60 s away, and 65 s adds
        // slack.
        assertTrue(MinuteTask.ran.await(65, TimeUnit.SECONDS));
        assertEquals(0, MinuteTask.at.getSecond());
    }

    @Test
    void anExceptionInADedicatedThreadReachesTheHandler() throws Exception {
        TestBoot.sdk();
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The buffer auto-flushes, and the finally block restores the real stream even if starting
        // the thread throws.
        System.setErr(new PrintStream(captured, true));
        try {
            Thread thread = SpaceSDK.inject(ThreadService.class).runDedicatedThread("failing", () -> {
                throw new IllegalStateException("boom");
            });
            // The uncaught-exception handler runs on the dying thread, so once join returns its
            // output is already in the buffer.
            thread.join(5000);
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("[ERROR] Uncaught Exception in Thread: failing"));
    }
}
