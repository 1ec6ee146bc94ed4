/*
 * Tests event dispatch and the watchdog task, using handler and watchdog classes that the boot
 * scan finds in this test class. TestEvent records each hook in log, so one assertion on the list
 * shows both which hooks ran and their order.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import space.sdk.core.entities.events.Event;
import space.sdk.core.entities.events.EventHandler;
import space.sdk.core.entities.events.EventInterface;
import space.sdk.core.entities.watchdog.Watchdog;
import space.sdk.core.entities.watchdog.WatchdogInterface;
import space.sdk.core.service.WatchdogService;
import space.sdk.core.tasks.WatchdogTask;

class EventWatchdogTest {

    public static class TestEvent implements Event<TestEvent> {
        public final List<String> log = new ArrayList<>();
        public boolean canceled;
        /**
         * When set, the handler copies this into canceled, so the event is canceled from inside a
         * handler rather than before call.
         */
        public boolean cancelInHandler;

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public TestEvent fallback() {
            log.add("fallback");
            // Logging here shows whether call reached the fallback after the handlers.
            return this;
        }
    }

    public static class TestHandlers implements EventInterface {
        @EventHandler
        public void on(TestEvent event) {
            event.log.add("handler");
            event.canceled = event.cancelInHandler;
        }
    }

    @Watchdog
    public static class TestWatchdog extends WatchdogService implements WatchdogInterface {
        public volatile boolean alive = true;
        public final AtomicInteger reboots = new AtomicInteger();

        @Override
        public boolean isAlive() {
            return alive;
        }

        @Override
        public void reboot() {
            reboots.incrementAndGet();
            // Reboot restores alive, so the next check finds the watchdog healthy again.
            alive = true;
        }
    }

    @Test
    void callRunsTheScannedHandlersThenTheFallback() throws Exception {
        TestBoot.sdk();
        assertEquals(List.of("handler", "fallback"), new TestEvent().call().log);
    }

    @Test
    void aCanceledEventSkipsTheRemainingHooksAndTheFallback() throws Exception {
        TestBoot.sdk();
        TestEvent canceled = new TestEvent();
        canceled.canceled = true;
        // When the event is canceled before call, no hook runs, not even the fallback.
        assertEquals(List.of(), canceled.call().log);
        TestEvent cancelsInHandler = new TestEvent();
        cancelsInHandler.cancelInHandler = true;
        // When the handler cancels the event, the handler has already logged but the fallback is
        // skipped.
        assertEquals(List.of("handler"), cancelsInHandler.call().log);
    }

    @Test
    void theWatchdogTaskRebootsAScannedWatchdogOnlyWhenItIsDead() throws Exception {
        TestBoot.sdk();
        TestWatchdog dog = (TestWatchdog) SpaceSDK.inject(WatchdogService.class).getWatchdogs().get(TestWatchdog.class);
        assertNotNull(dog);
        // The count is taken now because the scheduled watchdog task may already have run.
        int before = dog.reboots.get();
        new WatchdogTask().run();
        assertEquals(before, dog.reboots.get());
        dog.alive = false;
        new WatchdogTask().run();
        // The check is greater than, not exactly one more, because the scheduled task may also
        // reboot the watchdog meanwhile.
        assertTrue(dog.reboots.get() > before);
        assertTrue(dog.alive);
    }
}
