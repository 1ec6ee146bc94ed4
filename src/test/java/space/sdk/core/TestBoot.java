/*
 * Gives every test class the same running SDK and a polling wait helper.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts Main once for the whole test run, on a daemon thread, and waits until it is ready.
 */
public class TestBoot {

    /**
     * Waiting happens inside the lock, so a second caller cannot see a null instance mid-startup
     * and launch another Main; later calls only wait and return.
     */
    public static synchronized SpaceSDK sdk() throws InterruptedException {
        if (SpaceSDK.getInstance() == null) {
            Thread main = new Thread(() -> Main.main(new String[0]), "main-under-test");
            // Daemon, so the JVM can exit after the tests even though Main keeps running.
            main.setDaemon(true);
            main.start();
        }
        waitFor(() -> SpaceSDK.getInstance() != null && SpaceSDK.getInstance().isReady(), 60000);
        return SpaceSDK.getInstance();
    }

    public static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Polls every 20 ms until the condition holds or the deadline passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Checks once more after the deadline, so a condition met during the last sleep still
        // passes.
        assertTrue(condition.getAsBoolean(), "condition not met within " + millis + " ms");
    }
}
