/*
 * Keeps a shared set of communication adapters and message handlers and moves packets through
 * them. Incoming packets go to handle, which passes each one to every registered handler. Outgoing
 * packets go to route, which writes the packet's decoded text as UTF-8 bytes to enabled adapters.
 * Adapters arrive at init from the service loader, or later through register, which can first
 * connect them on a dedicated thread.
 */
package space.sdk.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import space.sdk.core.SpaceSDK;
import space.sdk.core.entities.comm.CommAdapter;
import space.sdk.core.entities.comm.MessageHandler;
import space.sdk.core.entities.comm.Packet;
import space.sdk.core.injection.GuiceServiceLoader;

@Singleton
public class CommService implements Service<CommService> {

    @Inject
    private ThreadService threadService;

    /**
     * Both lists are static, so every CommService instance shares the same adapters and handlers.
     * Adapters are added from starter threads while others route, so that list copies on write.
     */
    private static List<CommAdapter> adapters = new CopyOnWriteArrayList<>();
    private static LinkedList<MessageHandler> handlers = new LinkedList<>();
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public String getName() {
        return "Communication";
    }

    @Override
    public void init() {
        System.out.println(ls.info("---- Communication Service"));

        // Load starting comm adapters.
        GuiceServiceLoader.load(CommAdapter.class, SpaceSDK.getInstance().getClass().getClassLoader()).forEach(this::register);
    }

    @Override
    public void register(CommService obj) {
        // No Init.
    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }

    /**
     * Calls route on each handler in the order the handlers were registered; with no handlers the
     * packet is ignored.
     */
    public void handle(Packet packet) {
        for(MessageHandler messageHandler : handlers) {
            messageHandler.route(packet);
        }
    }

    public void registerHandler(MessageHandler messageHandler) {
        handlers.add(messageHandler);
    }

    /**
     * Adds the adapter without connecting it; an adapter added twice appears twice and is written
     * to twice by route.
     */
    public void register(CommAdapter adapter) {
        // TODO: Methodology to prevent duplicate adapters from being added, compare class names?
        System.out.println(ls.info("Registering Comm Adapter: " + adapter.getClass().getSimpleName()));
        adapters.add(adapter);
    }

    /**
     * Runs on a new dedicated thread, so this returns at once and the adapter joins the list only
     * after connect returns. For a class named SerialAdapter the thread is named
     * adapterSerialAdapterStarter.
     */
    public void register(CommAdapter adapter, boolean autoStart) {
        threadService.runDedicatedThread("adapter" + adapter.getClass().getSimpleName() + "Starter", () -> {
            if (autoStart) {
                System.out.println("Starting up " + adapter.getClass().getSimpleName() + " Adapter...");
                adapter.connect();
            }
            register(adapter);
        });
    }

    /**
     * Returns the first adapter whose runtime class equals c exactly, so subclasses of c do not
     * match, and returns null when none does; the cast is unchecked.
     */
    public <T> T getAdapterOfType(Class<T> c) {
        for(CommAdapter commAdapter: adapters) {
            if(commAdapter.getClass() == c) {
                return (T)commAdapter;
            }
        }
        return null;
    }

    public void route(Packet packet) {
        System.out.println("Routing Packet.");
        for(CommAdapter commAdapter : adapters) {
            // TODO: There should be routing rules in place for this.
            System.out.println("Attempting to route via " + commAdapter.getClass().getSimpleName());
            if(commAdapter.isEnabled()) {
                // Every enabled adapter gets the same bytes; disabled adapters are skipped but are
                // still logged as attempted.
                commAdapter.write(packet.decode().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public static List<CommAdapter> getAdapters() {
        return adapters;
    }

    public <T extends CommAdapter> void route(Packet packet, Class<T> c) {
        for(CommAdapter commAdapter: adapters) {
            // Matches on simple class name ignoring case, so same-named classes from different
            // packages both match; only the first enabled match is written to, and with no match
            // nothing is sent.
            if(commAdapter.getClass().getSimpleName().equalsIgnoreCase(c.getSimpleName()) && commAdapter.isEnabled()) {
                commAdapter.write(packet.decode().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
    }
    
}
