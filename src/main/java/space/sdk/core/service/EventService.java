/*
 * Connects events to handler methods through a map from event class to a list of hooks. init first
 * registers each Event found by the service loader, which gives it an empty hook list. It then
 * scans the class path for EventInterface types and adds a hook under each parameter type of every
 * @EventHandler method. getHooks exposes the live map to the code that fires events.
 */
package space.sdk.core.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;

import space.sdk.core.SpaceSDK;
import space.sdk.core.entities.events.Event;
import space.sdk.core.entities.events.EventHandler;
import space.sdk.core.entities.events.EventHook;
import space.sdk.core.entities.events.EventInterface;
import space.sdk.core.injection.GuiceServiceLoader;

@Singleton
public class EventService implements Service<Event>, EventInterface {

    private ConcurrentHashMap<Class, LinkedList<EventHook>> hooks = new ConcurrentHashMap<>();
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public void init() {
        System.out.println(ls.info("---- Event Service"));
        // Load up event receivers
        GuiceServiceLoader.load(Event.class, SpaceSDK.getInstance().getClass().getClassLoader()).forEach(this::register);
        loadEvents(getClass().getClassLoader());
    }

    @Override
    public void register(Event event) {
        System.out.println(ls.info("Registered Event: " + event.getClass().getSimpleName()));
        // put replaces any list already stored for this class, so registering an event after
        // loadEvents drops hooks already attached to it; for this reason init registers before it
        // scans.
        hooks.put(event.getClass(), new LinkedList<>());
    }

    public void loadEvents(ClassLoader classLoader) {
        try {
            // Scans the class path, plugin jars included, for every EventInterface subtype, which
            // includes EventService itself.
            Set<Class<? extends EventInterface>> eventHandlers = new Reflections(ClasspathHelper.forJavaClassPath(), classLoader)
                    .getSubTypesOf(EventInterface.class);

            for (Class<? extends EventInterface> c : eventHandlers) {
                System.out.println(ls.info("Class " + c.getSimpleName() + " implements EventInterface"));
                // getMethods returns only public methods, inherited ones included, so non-public
                // handlers are never found.
                for (Method m : c.getMethods()) {
                    m.setAccessible(true);
                    if (m.getAnnotation(EventHandler.class) != null) {
                        System.out.println(ls.info("Event Handler " + m.getName() + " Found."));
                        // Hook this handler to the event type of each parameter
                        for (Parameter p : m.getParameters()) {
                            // A method with several parameters is hooked once per parameter type,
                            // yet each hook invokes it with the single event argument.
                            Class hookTo = p.getType();
                            System.out.println(ls.info("Hook to: " + hookTo.getSimpleName()));

                            // Create list because its hook has not been registered as of yet.
                            if (!hooks.containsKey(hookTo)) {
                                hooks.put(hookTo, new LinkedList<>());
                            }

                            if(hooks.containsKey(hookTo)) {
                                // Hook it!
                                hooks.get(hookTo).add(event -> {
                                    // The handler object is fetched from the injector each time
                                    // the hook runs, not once at scan time.
                                    EventInterface eventInterface = SpaceSDK.getInstance().getInjector().getInstance(c);
                                    m.setAccessible(true);
                                    try {
                                        m.invoke(eventInterface, event);
                                    } catch (IllegalAccessException | InvocationTargetException e) {
                                        // Reflection failures, including exceptions thrown inside
                                        // the handler and wrapped in InvocationTargetException,
                                        // are logged here and are not rethrown to the code that
                                        // fired the event.
                                        ls.fatal(ExceptionUtils.getStackTrace(e));
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during scanning ends up here and stops the scan, while hooks added
            // before it stay in place.
            System.err.println(ls.error("Failed to hook to events, possibly no hooks setup... skipping."));
        }
    }

    public ConcurrentHashMap<Class,LinkedList<EventHook>> getHooks() {
        return hooks;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }
}
