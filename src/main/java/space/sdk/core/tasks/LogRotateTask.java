/*
 * Scheduled task that rotates the SDK log. The first run is one hour after scheduling, then it
 * repeats every 3,600,000 ms.
 */
package space.sdk.core.tasks;

import java.io.IOException;

import space.sdk.core.SpaceSDK;
import space.sdk.core.entities.task.NebulaTask;
import space.sdk.core.entities.task.ScheduleTask;

@ScheduleTask(name = "rotate-logs", delay = 1000*60*60, period = 1000*60*60)
public class LogRotateTask extends NebulaTask {

    @Override
    public void run() {
        try {
            SpaceSDK.getInstance().getLogService().rotate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
