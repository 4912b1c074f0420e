// Stand-in for the maker's diagnostics library (app.sdk.diagnostics), which no registry serves and of which the project holds no source.
package app.sdk.diagnostics.core.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A command line run on the device: prepare() sets {@link #command}, execute() runs it (split at
 * spaces, no shell) and hands its output and error lines to parseOutput. A command that cannot be
 * started reports the failure as its one error line.
 */
public abstract class ShellCommand<T extends CommandResult> {
    protected String command;

    public abstract void prepare();

    public abstract T parseOutput(List<String> result, List<String> error);

    public T execute() {
        prepare();
        List<String> out = new ArrayList<>();
        List<String> err = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command.trim().split("\\s+")).start();
            Thread errReader = new Thread(() -> readLines(process.getErrorStream(), err));
            errReader.start();
            readLines(process.getInputStream(), out);
            process.waitFor();
            errReader.join();
        } catch (IOException e) {
            err.add(String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            err.add("interrupted");
        }
        return parseOutput(out, err);
    }

    private static void readLines(InputStream in, List<String> lines) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (lines) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // stream closed with the process
        }
    }
}
