// Stand-in for the mobile-ffmpeg library, which no registry serves here: runs the machine's own
// ffmpeg (Debian package ffmpeg) with the given arguments.
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FFmpeg {
    /** Runs ffmpeg with these arguments and returns its exit code; the output is kept for Config. */
    public static int execute(String[] arguments) {
        String[] command = new String[arguments.length + 1];
        command[0] = "ffmpeg";
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        try {
            // Runs a separate process; mobile-ffmpeg runs its bundled library in-process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            Config.lastCommandOutput = output.toString();
            return process.waitFor();
        } catch (IOException e) {
            Config.lastCommandOutput = e.toString();
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }
}
