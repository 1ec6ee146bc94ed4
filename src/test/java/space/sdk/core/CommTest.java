/*
 * Exercises CommService with in-memory adapters that record what they receive. It covers
 * connection of a declared adapter at boot, routing a packet to every adapter or to one adapter of
 * a type, handler fan-out, and registration with auto-start. TestAdapter stores each write as a
 * UTF-8 string. Inside connect, it also notes the calling thread and whether it was already
 * listed.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import space.sdk.core.entities.comm.CommAdapter;
import space.sdk.core.entities.comm.Packet;
import space.sdk.core.service.CommService;

class CommTest {

    public static class TestAdapter extends CommAdapter {
        public final List<String> written = new CopyOnWriteArrayList<>();
        /**
         * These are volatile because connect can run on a starter thread while the test thread
         * reads the values afterwards.
         */
        public volatile String connectedOn;
        public volatile boolean listedAtConnect;

        @Override
        public void connect() {
            connectedOn = Thread.currentThread().getName();
            // Captured during connect, so a test can tell whether listing happened before or after
            // connecting.
            listedAtConnect = CommService.getAdapters().contains(this);
            setEnabled(true);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void read() {
        }

        @Override
        public void write(byte[] data) {
            written.add(new String(data, StandardCharsets.UTF_8));
        }
    }

    /**
     * A subclass of its own, so routing by this type sees only the three adapters registered in
     * that test and not the TestAdapter from boot.
     */
    public static class RouteAdapter extends TestAdapter {
    }

    /**
     * decode always returns hello, which the routing tests expect each adapter to record once per
     * delivery.
     */
    private static final Packet<String> PACKET = new Packet<>() {
        @Override
        public Packet<String> encode(String data) {
            return this;
        }

        @Override
        public String decode() {
            return "hello";
        }
    };

    @Test
    void aDeclaredAdapterIsConnectedAtBoot() throws Exception {
        TestBoot.sdk();
        assertTrue(CommService.getAdapters().stream()
                .anyMatch(a -> a.getClass() == TestAdapter.class && ((TestAdapter) a).connectedOn != null && a.isEnabled()));
    }

    @Test
    void routeWritesToEnabledAdaptersAndByTypeToTheFirstEnabledOne() throws Exception {
        TestBoot.sdk();
        CommService comm = SpaceSDK.inject(CommService.class);
        RouteAdapter disabled = new RouteAdapter();
        RouteAdapter first = new RouteAdapter();
        RouteAdapter second = new RouteAdapter();
        first.setEnabled(true);
        second.setEnabled(true);
        // disabled is registered first, so the typed route must skip it to reach first.
        comm.register(disabled);
        comm.register(first);
        comm.register(second);

        comm.route(PACKET, RouteAdapter.class);
        assertEquals(List.of(), disabled.written);
        assertEquals(List.of("hello"), first.written);
        // Only the first enabled adapter of the type receives the typed route, so second stays
        // empty.
        assertEquals(List.of(), second.written);

        // The untyped route reaches every enabled adapter, so first now holds two entries and
        // second holds one.
        comm.route(PACKET);
        assertEquals(List.of(), disabled.written);
        assertEquals(List.of("hello", "hello"), first.written);
        assertEquals(List.of("hello"), second.written);
        // getAdapterOfType, unlike the typed route, ignores the enabled flag and returns the first
        // registered match.
        assertSame(disabled, comm.getAdapterOfType(RouteAdapter.class));
    }

    @Test
    void handleGivesThePacketToEveryHandler() throws Exception {
        TestBoot.sdk();
        CommService comm = SpaceSDK.inject(CommService.class);
        List<Packet> received = new CopyOnWriteArrayList<>();
        comm.registerHandler(received::add);
        // The same method reference registered twice counts as two handlers, so the packet arrives
        // twice.
        comm.registerHandler(received::add);
        comm.handle(PACKET);
        assertEquals(List.of(PACKET, PACKET), received);
    }

    @Test
    void registerWithAutoStartConnectsOnItsOwnThreadBeforeListing() throws Exception {
        TestBoot.sdk();
        TestAdapter adapter = new TestAdapter();
        SpaceSDK.inject(CommService.class).register(adapter, true);
        // Connecting happens off the test thread, so the test polls for up to 5000 ms for the
        // adapter to be listed.
        TestBoot.waitFor(() -> CommService.getAdapters().contains(adapter), 5000);
        // The starter thread's name is adapter, then the simple class name, then Starter.
        assertEquals("adapterTestAdapterStarter", adapter.connectedOn);
        // false shows that connect ran before the adapter was added to the list.
        assertFalse(adapter.listedAtConnect);
    }
}
