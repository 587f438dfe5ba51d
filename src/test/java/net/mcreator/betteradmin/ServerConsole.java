package net.mcreator.betteradmin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

// Starts the stand-in server console (net.minecraft.server.Main) in a fresh JVM, in a game directory under
// target/games, types lines into it and reads what it prints, as a user at the console would.
final class ServerConsole {
    private final Process process;
    private final Writer input;
    private final BufferedReader output;
    private final List<String> printed = new ArrayList<>();

    ServerConsole(Path game) throws IOException {
        // The child uses the same Java and class path as the tests, so the server loads the same
        // classes.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Relative config paths resolve inside the game directory. stderr is merged, so errors
        // show up among the printed lines.
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(game.toFile()).redirectErrorStream(true).start();
        // A hung server is killed after 60 seconds; reading then ends and the test fails instead
        // of hanging.
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(process::destroy);
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    static Path newGame(String name) throws IOException {
        // Each call gets a fresh directory with a random suffix, so repeated names never share
        // files.
        return Files.createTempDirectory(Files.createDirectories(Path.of("target", "games")), name + "-");
    }

    // Types the lines and "stop" into a new console in the game directory; returns all it printed.
    static List<String> run(Path game, String... lines) throws IOException {
        ServerConsole console = new ServerConsole(game);
        console.type(lines);
        return console.stop();
    }

    void type(String... lines) throws IOException {
        for (String line : lines) {
            input.write(line + "\n");
        }
        // Without the flush, the lines stay in the writer's buffer and the server never sees them.
        input.flush();
    }

    // Reads what the console prints until it prints this line.
    void await(String expected) throws IOException {
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            printed.add(line);
            if (line.equals(expected)) {
                return;
            }
        }
        throw new AssertionError("The console never printed '" + expected + "':\n" + String.join("\n", printed));
    }

    List<String> stop() throws IOException {
        type("stop");
        // Closing stdin ends the server's input. Reading stops once the server exits and closes
        // its output.
        input.close();
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            printed.add(line);
        }
        return printed;
    }

    static void assertPrinted(List<String> printed, String... lines) {
        for (String line : lines) {
            assertTrue(printed.contains(line), () -> "Missing '" + line + "' in:\n" + String.join("\n", printed));
        }
    }

    // The last line an "info <name>" printed.
    static String info(List<String> printed, String name) {
        return printed.stream().filter(line -> line.startsWith(name + " at ")).reduce((first, second) -> second)
                .orElseThrow(() -> new AssertionError("No info line for " + name + " in:\n" + String.join("\n", printed)));
    }
}
