/*
 * Boots the SDK through TestBoot and checks what startup leaves behind: the order of boot banners
 * in the log, the restart path and namespace registration.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void mainBootsEveryDeclaredServiceInOrderAndLogsToTheLogFile() throws Exception {
        SpaceSDK sdk = TestBoot.sdk();
        assertTrue(sdk.isReady());
        String bootLine = "System Boot Time: " + sdk.getPowerOnTime();
        String log = "";
        // A later rotation may have moved the boot's log to a backup.
        for (File f : new File("/var/log/nebula").listFiles((dir, name) -> name.matches("nebula(_[0-9]+)?\\.log"))) {
            String text = Files.readString(f.toPath());
            if (text.contains(bootLine)) {
                log = text;
            }
        }
        int at = 0;
        for (String banner : new String[]{"---- Logging Service", "---- Config Service", "---- Thread Service",
                "Scheduled Task: rotate-logs", "Scheduled Task: watchdog", "---- Event Service",
                "---- Communication Service", "---- Packet Service", "--- Watchdog Service", "Enabling Plugins", bootLine}) {
            // Each search starts at the previous match, so the banners must appear in this order.
            // indexOf returns -1 when a banner is absent, which fails next >= at.
            int next = log.indexOf(banner, at);
            assertTrue(next >= at, banner + " missing or out of order");
            at = next;
        }
    }

    @Test
    void restartRemovesThePidFileAndReturnsFromAClassFolder() throws Exception {
        TestBoot.sdk();
        File pid = new File("/usr/local/nebula/nebula.pid");
        // Creating the file first shows that restart removed it, not that it was never there.
        pid.createNewFile();
        SpaceSDK.restart();
        assertFalse(pid.exists());
    }

    @Test
    void namespacesPutNewNamesFirstAndIgnoreRepeats() throws Exception {
        TestBoot.sdk();
        SpaceSDK.addNameSpace("test.space");
        // Adding the name twice checks that a repeat neither duplicates it nor moves it from the
        // front.
        SpaceSDK.addNameSpace("test.space");
        assertEquals("test.space", SpaceSDK.getNamespaces().getFirst());
        assertEquals(1, SpaceSDK.getNamespaces().stream().filter("test.space"::equals).count());
        assertTrue(SpaceSDK.getNamespaces().contains("space.sdk.core"));
    }
}
