/*
 * Scheduled every second after a one-second delay. Each run walks the watchdogs held by
 * WatchdogService and reboots any that reports it is not alive.
 */
package space.sdk.core.tasks;

import java.util.Map;

import space.sdk.core.SpaceSDK;
import space.sdk.core.entities.task.NebulaTask;
import space.sdk.core.entities.task.ScheduleTask;
import space.sdk.core.entities.watchdog.WatchdogInterface;
import space.sdk.core.service.WatchdogService;

@ScheduleTask(name = "watchdog", period = 1000, delay = 1000)
public class WatchdogTask extends NebulaTask {
    @Override
    public void run() {
        // WatchdogService is a @Singleton, so this returns the same instance whose init filled the
        // map.
        WatchdogService watchdogService = SpaceSDK.getInstance().getInjector().getInstance(WatchdogService.class);
        for (Map.Entry<Class, Object> m: watchdogService.getWatchdogs().entrySet()) {
            Object o = m.getValue();
            // Map values that do not implement WatchdogInterface are skipped.
            if (o instanceof WatchdogInterface) {
                WatchdogInterface i = (WatchdogInterface) o;
                if (!i.isAlive())
                    i.reboot();
            }
        }
    }
}
