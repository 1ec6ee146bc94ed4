/*
 * Default event dispatch. call gets the EventService through the global injector, runs the hooks
 * listed for the event's exact runtime class in order, then runs fallback unless the event reports
 * itself cancelled.
 */
package space.sdk.core.entities.events;

import java.util.LinkedList;

import space.sdk.core.SpaceSDK;
import space.sdk.core.service.EventService;

public interface Event<C> {

    /**
     * Interface fields are implicitly static and final, so this stays false; cancellation goes
     * through the isCanceled() method.
     */
    public static boolean isCanceled = false;

    default public C call() {
        EventService eventService = SpaceSDK.getInstance().getInjector().getInstance(EventService.class);
        if(eventService != null){
            if(!eventService.getHooks().containsKey(this.getClass())){
                eventService.getHooks().put(this.getClass(), new LinkedList<>());
            }
            if(eventService.getHooks().containsKey(this.getClass())){
                for(EventHook hook : eventService.getHooks().get(this.getClass())){
                    // Checked before each hook, so a cancel set by one hook stops the rest and
                    // also skips fallback.
                    if(isCanceled()) break;
                    hook.run(this);
                }
                if (!isCanceled()) {
                    fallback();
                }
            }else {
                System.err.println("No Event Hooks for event " + this.getClass());
            }
        }else {
            System.err.println("Failed to call Event, EventService is not started... skipping.");
        }

        return (C) this;
    }

    default boolean isCanceled() {
        return false;
    }

    default public C fallback() {
        return (C) this;
    }
}
