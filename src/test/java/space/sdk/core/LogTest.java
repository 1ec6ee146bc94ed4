/*
 * Tests log rotation on the shared /var/log/nebula folder and the output format of LogServiceOld.
 * The rotation test seeds three backups and a marker in the live log, then forces rotation through
 * the .rotate timestamp. It checks that the newest backup holds the marker and that only three
 * backups remain.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

import space.sdk.core.service.LogServiceOld;
import space.sdk.core.tasks.LogRotateTask;

class LogTest {

    @Test
    void rotateMovesALogOlderThanADayToABackupAndKeepsTheNewestThree() throws Exception {
        TestBoot.sdk();
        Path dir = Paths.get("/var/log/nebula");
        String marker = "marker-" + System.nanoTime();
        // The marker is appended, not overwritten, so the booted SDK's live log keeps its earlier
        // lines.
        Files.writeString(dir.resolve("nebula.log"), marker + "\n", StandardOpenOption.APPEND);
        for (int i = 1; i <= 3; i++) {
            Files.writeString(dir.resolve("nebula_" + i + ".log"), "old");
        }
        // A stored time of 0 is far more than a day old, so the task must rotate on this run.
        Files.writeString(dir.resolve(".rotate"), "0");

        new LogRotateTask().run();

        // Backups are sorted by the digits in the name, highest first, so index 0 is the newest
        // one. For example, nebula_12.log sorts as 12.
        List<File> backups = Arrays.stream(dir.toFile().listFiles((d, name) -> name.matches("nebula_[0-9]+\\.log")))
                .sorted(Comparator.comparingLong((File f) -> Long.parseLong(f.getName().replaceAll("\\D", ""))).reversed())
                .collect(Collectors.toList());
        assertEquals(3, backups.size());
        // The seeded nebula_1.log no longer exists after rotation.
        assertFalse(Files.exists(dir.resolve("nebula_1.log")));
        assertTrue(Files.readString(backups.get(0).toPath()).contains(marker));
        assertFalse(Files.readString(dir.resolve("nebula.log")).contains(marker));
        // After rotating, .rotate holds the current time in milliseconds, which is checked here to
        // be under a minute old.
        long period = Long.parseLong(Files.readString(dir.resolve(".rotate")));
        assertTrue(System.currentTimeMillis() - period < 60000);
    }

    @Test
    void oldLoggerPrefixesLevelsAndSavesADeflatedFileBesideTheClasses() throws Exception {
        TestBoot.sdk();
        LogServiceOld ls = SpaceSDK.inject(LogServiceOld.class);
        assertEquals("[FATAL] a", ls.fatal("a"));
        assertEquals("[ERROR] a", ls.error("a"));
        assertEquals("[WARNING] a", ls.warning("a"));
        assertEquals("[INFO] a", ls.info("a"));
        assertEquals("[DEBUG] a", ls.debug("a"));

        File logs = new File("target/logs");
        // Listing before and after isolates the one file that save adds. list returns null while
        // the folder does not exist yet.
        Set<String> before = new HashSet<>(Arrays.asList(logs.list() == null ? new String[0] : logs.list()));
        ls.save();
        List<String> added = Arrays.stream(logs.list()).filter(n -> !before.contains(n)).collect(Collectors.toList());
        assertEquals(1, added.size());
        assertTrue(added.get(0).startsWith("AS-RAC-Space-SDK-Log."));
        // The saved file is read back through InflaterInputStream and must inflate to empty text.
        try (InflaterInputStream in = new InflaterInputStream(new FileInputStream(new File(logs, added.get(0))))) {
            assertEquals("", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
