/*
 * Formats log lines and writes zlib-compressed log files. The level methods only return the
 * message with a bracketed prefix, such as info("x") giving "[INFO] x", and callers print the
 * result. init creates a logs directory under the working directory and records the directory
 * holding the SpaceSDK code source. save uses that directory to place each timestamped compressed
 * file in its logs folder, after pruning the oldest file.
 */
package space.sdk.core.service;

import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;

import space.sdk.core.SpaceSDK;

@Singleton
public class LogServiceOld implements Service<LogServiceOld> {

    /**
     * Set by init; save and deleteOldLogs build their paths from it, so they need init to have
     * run.
     */
    private String dir;

    // TODO We should have a router connected to the input/output device.
    private String logEntry = "";


    @Override
    public String getName() {
        return "Logging";
    }

    @Override
    public void init() {
        System.out.println(info("---- Logging Service"));

        // This is a relative path, so the directory is created under the process's working
        // directory, which can differ from dir.
        Path path = Paths.get("logs");

        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }

        try {
            String jarPath = SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            File file = new File(jarPath);
            dir = file.getParent();
        } catch (URISyntaxException e) {
            fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    @Override
    public void register(LogServiceOld obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return this;
    }

    public String fatal(String message) {
        return "[FATAL] " + message;
    }

    public String error(String message) {
        return "[ERROR] " + message;
    }

    public String warning(String message) {
        return "[WARNING] " + message;
    }

    public String info(String message) {
        return "[INFO] " + message;
    }

    public String debug(String message) {
        return "[DEBUG] " + message;
    }

    public void save() {
        try {

            // Removes at most one file per save, the oldest, and only once the folder holds 30 or
            // more entries.
            if (deleteOldLogs(30)) {
                info("Oldest log file has been discarded.");
            }

            // In this Joda pattern, hh is the 12-hour clock hour with no AM/PM marker, and ZZ
            // appends the zone offset with a colon.
            String logFileName = dir + "/logs/AS-RAC-Space-SDK-Log." + DateTime.now().toString("yyyyMMdd.hhmmssSSSZZ") + ".txt";
            File logFile = new File(logFileName);

            if (logFile.getParentFile().mkdirs()) {
                info("The parent file directories did not exist for the log file. Created now!");
            }

            // createNewFile returns false when the file already exists, so a name clash skips this
            // save and leaves logEntry untouched.
            if (!logFile.createNewFile()) {
                System.err.println(error("File failed to be created. Please ensure " + dir + "/logs/ has the " +
                        "correct environment settings. Skipping save..."));
                return;
            }

            String tempLogEntry = logEntry;

            try (FileOutputStream fos = new FileOutputStream(logFileName)) {

                byte[] compressedLog = compress(tempLogEntry);

                fos.write(compressedLog);

                // Removes the written snapshot from the buffer only after the write has succeeded;
                // an exception skips this step, so the text stays for a later save.
                logEntry = logEntry.replace(tempLogEntry, "");
            }

        } catch (IOException e) {
            fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    /**
     * Returns false without deleting when the folder is missing or holds fewer than filesToKeep
     * entries. With filesToKeep 30, a folder of 29 entries is left alone, while one of 30 loses
     * the file with the earliest modification time.
     */
    private boolean deleteOldLogs(int filesToKeep) {
        File[] logs = new File(dir + "/logs/").listFiles();
        File toBeDeleted = null;
        long maxOld = Long.MAX_VALUE;

        if (logs == null || logs.length <= filesToKeep - 1) {
            return false;
        }

        for (File f : logs) {
            if (f.lastModified() < maxOld) {
                maxOld = f.lastModified();
                toBeDeleted = f;
            }
        }

        if (toBeDeleted != null) {
            return toBeDeleted.delete();
        } else {
            return false;
        }
    }


    /**
     * Tools used for compression and de-compression of Logs.
     */
    private byte[] compress(String text) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            OutputStream out = new DeflaterOutputStream(baos);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            // close finishes the deflate stream; without it the trailing compressed bytes would
            // never reach baos.
            out.close();
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream does no real I/O, so an IOException here is
            // treated as impossible.
            throw new AssertionError(e);
        }
        return baos.toByteArray();
    }

    private String decompress(byte[] bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            OutputStream out = new InflaterOutputStream(baos);
            out.write(bytes);
            out.close();
            return baos.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
