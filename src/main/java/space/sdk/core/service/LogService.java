package space.sdk.core.service;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

import space.sdk.core.SpaceSDK;
import space.sdk.core.utils.CliUtil;

/**
 * Redirects System.out and System.err into a log file in a fixed directory, and rotates that file
 * once per 24 hours.
 */
public class LogService implements Service<LogService> {
    /**
     * Static and captured once, so the console streams can be restored before the log file is
     * moved.
     */
    private static PrintStream defaultOut = null;
    private static PrintStream defaultErr = null;

    private String logFile;
    private PrintStream print;
    private OutputStream stream;

    /**
     * Counts rotated backup files, not calendar days.
     */
    private int daysToKeep = 3;

    private File currentLog;
    private LinkedList<File> pastLogs = new LinkedList<>();
    private String logDir = "/var/log/nebula";

    @Override
    public void init() {
        System.out.println("---- Log Service");
        try {
            rotate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * Rotate logs in the system, performs checks by creating a file named .rotate in the same log
     * directory. This file is stored with the time at execution. Every 24 hours the current log is
     * moved to a timestamped backup log.
     * If any past log files in the system exceed the number to keep, the oldest are deleted.
     */
    public void rotate() throws IOException {

        // Captured only on the first call. Later calls would otherwise capture the file stream
        // this method installs.
        if (defaultOut == null) {
            defaultOut = System.out;
        }

        if (defaultErr == null) {
            defaultErr = System.err;
        }

        System.out.println("Starting Log Rotate...");

        // Creation of /var/log directory.
        CliUtil.exec("mkdir -p " + logDir);

        // Create current log file if it does not exist.
        if (currentLog == null) {
            System.out.println("First Boot... checking for log file.");
            currentLog = new File(logDir + "/nebula.log");
            if (!currentLog.exists()) {
                System.out.println("Log file does not exist, creating it.");
                Files.createFile(currentLog.toPath());
            } else {
                System.out.println("Log file already exist.");
            }
        }

        // If we do not have a .rotate support file in the directory, create it.
        // This file is used to keep track of 24 hours.
        if (!Files.exists(Paths.get(logDir + "/.rotate"))) {
            // Holds the epoch millis when the current log period began. Deleting the file starts a
            // new period.
            Files.write(Paths.get(logDir + "/.rotate"), String.valueOf(System.currentTimeMillis()).getBytes());
        }

        // Read the contents of the .rotate file.
        File file = new File(logDir + "/.rotate");
        // The content must be a plain decimal long. Anything else throws NumberFormatException,
        // which init does not catch.
        long createTime = Long.parseLong(new String(Files.readAllBytes(file.toPath())));

        // Check if we're past 24 hours.
        if (TimeUnit.MILLISECONDS.toHours((System.currentTimeMillis() - createTime)) >= 24) {
            System.out.println("Log file older then 24 hours... rotating.");

            // Delete the old .rotate file, create a backup log, create current log.
            Files.delete(Paths.get(logDir + "/.rotate"));
            // Console streams are restored first, so output from the move and the recursive call
            // does not go to the file being moved.
            System.setOut(defaultOut);
            System.setErr(defaultErr);
            // The backup name nebula_<millis>.log matches the pattern used below for pruning.
            Files.move(currentLog.toPath(), Paths.get(logDir + "/nebula_" + System.currentTimeMillis() + ".log"));

            // A null currentLog makes the recursive call create a fresh log and a new .rotate.
            // Because that timestamp is current, the recursion goes only one level deep.
            currentLog = null;
            rotate();
            return;
        }

        // We are still running on this log, get all the past logs on the system, and delete any beyond the days to keep.
        // Pattern to look for timestamp named Nebula logs.
        final Pattern regex = Pattern.compile("^nebula\\_([0-9]*)\\.log$");

        File dir = new File(logDir);
        File[] list = dir.listFiles();

        // listFiles returns null if the directory is missing or unreadable. Returning here leaves
        // output on the console, since the redirect below is skipped.
        if (list == null) {
            return;
        }

        pastLogs = new LinkedList<>();

        for (int i = 0; i < list.length; i++) {
            Matcher m = regex.matcher(list[i].getName());
            if (m.find()) {
                pastLogs.add(list[i]);
            }
        }

        System.out.println("Found " + pastLogs.size() + " log files in system...");

        // Newest logs first.
        pastLogs.sort(new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                String file1Name = o1.getName();
                String file2Name = o2.getName();

                Matcher f1Matcher = regex.matcher(file1Name);
                Matcher f2Matcher = regex.matcher(file2Name);

                if (!f1Matcher.find()) {
                    return 0;
                }

                if (!f2Matcher.find()) {
                    return 0;
                }

                long f1Time = Long.parseLong(f1Matcher.group(1));
                long f2Time = Long.parseLong(f2Matcher.group(1));

                if (f1Time > f2Time) {
                    return -1;
                } else if (f1Time < f2Time) {
                    return 1;
                }
                return 0;
            }
        });

        System.out.println("Begin Current Logs:");
        for (File ff : pastLogs) {
            System.out.println(ff.getName());
        }
        System.out.println("End Current Logs.");

        // With 5 backups and daysToKeep 3, the newest 3 are kept and the 2 oldest deleted.
        if (pastLogs.size() > daysToKeep) {
            System.out.println("Only keeping 3...");
            int i = 0;
            for (File p : pastLogs) {
                if (i++ >= daysToKeep) {
                    System.out.println("DELETE " + p.getName());
                    p.delete();
                } else {
                    System.out.println("KEEP " + p.getName());
                }
            }
        }
        System.out.println("Log Rotate completed!");

        // Opens in append mode, so a restart within the same period continues the existing file.
        // Stdout and stderr share this stream.
        PrintStream printStream = new PrintStream(Files.newOutputStream(currentLog.toPath(), StandardOpenOption.APPEND, StandardOpenOption.WRITE));
        System.out.println("Setting default log handler to NebulaLogger...");
        System.setOut(printStream);
        System.setErr(printStream);
        System.out.println("# Acme Nebula Runtime Log!");
        System.out.println("# Logging Ready @ " + System.currentTimeMillis() + "...");
        System.out.println("# Welcome to Nebula ;)");
        System.out.println("Logging Ready!");
    }

    /**
     * Writes a timestamped copy straight to the log file, then passes the raw text on to the
     * wrapped stream.
     */
    public static class LogPrintString extends PrintStream {

        private File currentLog;

        public LogPrintString(File logFile, OutputStream out) {
            super(out);
            this.currentLog = logFile;
        }

        @Override
        public void println(String x) {
            StringBuilder builder = new StringBuilder();
            // Append timestamp
            DateTime date = new DateTime();
            // The fields are unpadded, and k gives hours 1 to 24, so midnight shows as 24.
            String timestamp = new SimpleDateFormat("M-d-y k:m:s").format(date.toDate());
            builder.append("[").append(timestamp).append("]: ").append(x).append(System.lineSeparator());

            try {
                Files.write(currentLog.toPath(), builder.toString().getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.println(x);
        }

        @Override
        public void print(String s) {
            StringBuilder builder = new StringBuilder();
            // Append timestamp
            DateTime date = new DateTime();
            String timestamp = new SimpleDateFormat("M-d-y k:m:s").format(date.toDate());
            builder.append("[OUT][").append(timestamp).append("]: ").append(s);

            try {
                Files.write(currentLog.toPath(), builder.toString().getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.print(s);
        }
    }

    @Override
    public String getName() {
        return "Log";
    }

    @Override
    public void register(LogService obj) {

    }


    @Override
    public LogServiceOld getLogger() {
        return SpaceSDK.inject(LogServiceOld.class);
    }
}
