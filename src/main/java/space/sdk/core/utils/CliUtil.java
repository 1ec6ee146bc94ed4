/*
 * Runs a command through sh -c in /usr/local/nebula and returns its standard output as one string.
 */
package space.sdk.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CliUtil {
    public static String exec(String cmd) throws IOException {
        StringBuilder response = new StringBuilder();
        ProcessBuilder pb = new ProcessBuilder().command("sh", "-c", cmd);
        pb.directory(new File("/usr/local/nebula"));
        Process p = pb.start();
        // Only stdout is read. stderr is not consumed, and the exit status is never checked or
        // awaited.
        try(InputStreamReader in = new InputStreamReader(p.getInputStream())) {

            int c;
            char[] buffer = new char[8192];
            // Reads in 8192-char chunks until the process closes its output.
            while ((c = in.read(buffer)) != -1) {
                response.append(buffer, 0, c);
            }
        }
        return response.toString();
    }
}
