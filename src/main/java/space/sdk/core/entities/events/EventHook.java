/*
 * Callback that Event.call runs with the event being dispatched.
 */
package space.sdk.core.entities.events;

public interface EventHook<C> {

    public void run(Event<?> event);

}
