package cobblemon.randomizer;

import java.nio.file.Path;
import java.util.function.Function;

import host.boot.Main;

/** A game started on a loader jar as the README's start does, driven by console lines. */
final class TestGame {
    private final Function<String, String> console;

    TestGame(String loader, Path world, boolean dedicated) throws Exception {
        console = Main.start(loader, Path.of(System.getProperty("randomizer." + loader + ".jar")), world, dedicated);
    }

    TestGame(String loader, Path world) throws Exception {
        this(loader, world, false);
    }

    /** Runs the lines one after the other; returns all the console printed since the last call (the start included). */
    String run(String... lines) {
        StringBuilder printed = new StringBuilder(console.apply(""));
        for (String line : lines) {
            printed.append(console.apply(line));
        }
        return printed.toString();
    }

    /** The number the console gives the widget whose label starts with the given text, in a printed screen. */
    static int widget(String screen, String label) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern
                .compile("(?m)^\\[(\\d+)\\] " + java.util.regex.Pattern.quote(label)).matcher(screen);
        if (!matcher.find()) {
            throw new AssertionError("No widget " + label + " in\n" + screen);
        }
        return Integer.parseInt(matcher.group(1));
    }

    /** Clicks the widget of the open screen whose label starts with the given text. */
    String click(String label) {
        return run("click " + widget(run("screen"), label));
    }

    /** Calls a static method of a class as the game loaded it (the mod's client state, say). */
    Object call(String className, String method, Object... args) throws Exception {
        Class<?> type = Class.forName(className, true, console.getClass().getClassLoader());
        for (var candidate : type.getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                return candidate.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    /** An object of a game class, built with the given constructor arguments. */
    Object create(String className, Object... args) throws Exception {
        Class<?> type = Class.forName(className, true, console.getClass().getClassLoader());
        for (var constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className + ".<init>");
    }
}
