package space.sdk.core.entities.watchdog;

/**
 * Interface for objects watched by the watchdog.
 *
 * A watched object should be able to manipulate a state, this state is used by the watchdog.
 */
public interface WatchdogInterface {
    /**
     * Method used by the watchdog thread to check if this object is alive, or running.
     *
     * @return if this object is running
     */
    boolean isAlive();

    /**
     * Used to reboot this thread, basically re-initializing the object back to its initial state.
     *
     * If any threads referenced by this object must be rebooted, they should be rebooted as part of this call.
     */
    void reboot();

}
