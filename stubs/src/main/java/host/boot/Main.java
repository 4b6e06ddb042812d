// The stand-in host's launcher: starts a single-player game with the mod's loader jar and runs the console on it.
package host.boot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

public final class Main {
    private Main() {
    }

    /** Usage: fabric|neoforge MOD_JAR [WORLD_DIR] [--dedicated]; then one console line at a time on stdin. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: java -jar cobblemon-randomizer-stubs.jar fabric|neoforge MOD_JAR [WORLD_DIR] [--dedicated]");
            System.exit(2);
        }
        boolean dedicated = false;
        Path world = Path.of("run", "world");
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("--dedicated")) {
                dedicated = true;
            } else {
                world = Path.of(args[i]);
            }
        }
        Function<String, String> game = start(args[0], Path.of(args[1]), world, dedicated);
        System.out.print(game.apply(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (true) {
            System.out.print("> ");
            System.out.flush();
            if ((line = in.readLine()) == null) {
                line = "quit";
            }
            System.out.print(game.apply(line));
            if (line.trim().equals("quit")) {
                return;
            }
        }
    }

    /**
     * Starts a game on the given loader ("fabric" or "neoforge") with the mod jar and world folder, in a class loader
     * of its own. The function runs one console line and returns what the console printed since the last call.
     */
    @SuppressWarnings("unchecked")
    public static Function<String, String> start(String loader, Path modJar, Path world, boolean dedicated) throws Exception {
        if (!Files.isRegularFile(modJar)) {
            throw new IllegalArgumentException("No mod jar at " + modJar);
        }
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        URL host = Main.class.getProtectionDomain().getCodeSource().getLocation();
        GameClassLoader classLoader = new GameClassLoader(new URL[] {host, modJar.toUri().toURL()}, Main.class.getClassLoader());
        MixinSetup.init(classLoader);
        Class<?> game = Class.forName("host.Game", true, classLoader);
        return (Function<String, String>) game.getMethod("start", String.class, Path.class, Path.class, boolean.class)
                .invoke(null, loader, modJar, world, dedicated);
    }
}
