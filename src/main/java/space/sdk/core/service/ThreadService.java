/*
 * Owns a two-thread scheduler shared by three kinds of task, all found through sdk.module and
 * built by the injector: fixed-rate NebulaTasks, one-shot RunLaterInterface tasks and cron tasks.
 * init loads each kind in turn and schedules only classes that carry the matching annotation. A
 * class without it is built and then dropped. Cron tasks have no fixed period, so scheduleNext
 * chains one delayed job per execution time. runDedicatedThread stands apart from the pool and
 * starts a named thread of its own.
 */
package space.sdk.core.service;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.google.inject.Singleton;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import space.sdk.core.SpaceSDK;
import space.sdk.core.entities.task.CronTask;
import space.sdk.core.entities.task.CronTaskInterface;
import space.sdk.core.entities.task.NebulaTask;
import space.sdk.core.entities.task.RunLater;
import space.sdk.core.entities.task.RunLaterInterface;
import space.sdk.core.entities.task.ScheduleTask;
import space.sdk.core.entities.thread.ThreadExceptionHandler;
import space.sdk.core.injection.GuiceServiceLoader;

/**
 * Schedules the tasks declared within the sdk.module file and starts dedicated threads.
 */
@Singleton
public class ThreadService implements Service<ThreadService> {

    /**
     * Only two threads run every task, so two long-running tasks hold up the rest of the queue.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * Uses the UNIX cron definition: five fields and minute granularity, with no seconds field.
     */
    private CronParser cronParser = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX));
    /**
     * This is resolved when the instance is constructed, so SpaceSDK's injector must already exist
     * by then.
     */
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public void init() {
        System.out.println(ls.info("---- Thread Service"));
        ClassLoader classLoader = SpaceSDK.getInstance().getClass().getClassLoader();

        for (NebulaTask task : GuiceServiceLoader.load(NebulaTask.class, classLoader)) {
            ScheduleTask schedule = task.getClass().getAnnotation(ScheduleTask.class);
            if (schedule != null) {
                System.out.println(ls.info("Scheduled Task: " + schedule.name()));
                // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or
                // less, which would end init before the later tasks.
                scheduler.scheduleAtFixedRate(task, schedule.delay(), schedule.period(), TimeUnit.MILLISECONDS);
            }
        }
        for (RunLaterInterface task : GuiceServiceLoader.load(RunLaterInterface.class, classLoader)) {
            RunLater runLater = task.getClass().getAnnotation(RunLater.class);
            if (runLater != null) {
                System.out.println(ls.info("Run Later Task: " + runLater.name()));
                scheduler.schedule(task::run, runLater.delay(), TimeUnit.MILLISECONDS);
            }
        }
        for (CronTaskInterface task : GuiceServiceLoader.load(CronTaskInterface.class, classLoader)) {
            CronTask cronTask = task.getClass().getAnnotation(CronTask.class);
            if (cronTask != null) {
                System.out.println(ls.info("Cron Task: " + task.getClass().getSimpleName() + " (" + cronTask.cronExpression() + ")"));
                // The first time is computed from now, so a time that has already passed at boot
                // never fires.
                scheduleNext(task, ExecutionTime.forCron(cronParser.parse(cronTask.cronExpression())), ZonedDateTime.now());
            }
        }
    }

    /**
     * Runs the task at the first time of its cron expression after the given one, and schedules
     * the time after that when it runs.
     */
    private void scheduleNext(CronTaskInterface task, ExecutionTime executionTime, ZonedDateTime after) {
        // An empty Optional, when the expression has no further time, ends the chain silently. The
        // delay is measured from now when scheduling, so a late chain gets a zero or negative
        // delay and runs at once.
        executionTime.nextExecution(after).ifPresent(next -> scheduler.schedule(() -> {
            // Rescheduling before running keeps the chain going even if run throws. Searching
            // after next rather than now keeps the same time from being picked twice.
            scheduleNext(task, executionTime, next);
            task.run();
        }, Duration.between(ZonedDateTime.now(), next).toNanos(), TimeUnit.NANOSECONDS));
    }

    public Thread runDedicatedThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        // Uncaught exceptions on this thread go to ThreadExceptionHandler instead of the default
        // handler.
        thread.setUncaughtExceptionHandler(new ThreadExceptionHandler());
        thread.start();
        return thread;
    }

    @Override
    public String getName() {
        return "Thread";
    }

    @Override
    public void register(ThreadService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }
}
