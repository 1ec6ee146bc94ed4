/*
 * Base for fixed-rate tasks; being a Runnable, it goes straight to scheduleAtFixedRate.
 */
package space.sdk.core.entities.task;

/**
 * A task that ThreadService runs on the schedule of its {@link ScheduleTask} annotation, once
 * declared within the sdk.module file.
 */
public abstract class NebulaTask implements Runnable {

    @Override
    public abstract void run();
}
