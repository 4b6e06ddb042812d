package cobblemon.randomizer;

import java.nio.file.Path;
import java.util.function.Function;

import host.boot.Main;

/** A game started on a loader jar as the README's start does, driven by console lines. */
final class TestGame {
    /**
     * Takes one console line and returns all the text printed since the previous line.
     */
    private final Function<String, String> console;

    TestGame(String loader, Path world, boolean dedicated) throws Exception {
        // The loader jar comes from the system property "randomizer.<loader>.jar". Without it,
        // Path.of throws.
        console = Main.start(loader, Path.of(System.getProperty("randomizer." + loader + ".jar")), world, dedicated);
    }

    TestGame(String loader, Path world) throws Exception {
        this(loader, world, false);
    }

    /** Runs the lines one after the other; returns all the console printed since the last call (the start included). */
    String run(String... lines) {
        // An empty line first collects output printed before this call, such as the start output.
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
        // The screen is printed fresh so the widget numbers match the screen open now. That
        // printout is not returned.
        return run("click " + widget(run("screen"), label));
    }

    /** Turns on the named options in the open config screen, then starts the run. */
    String startRun(String... options) {
        for (String option : options) {
            // A click toggles, so an option that is already on gets turned off.
            click(option);
        }
        return click("Start Run");
    }

    /** The first match of a pattern's group 1 in the text, failing when there is none. */
    static String find(String text, String pattern) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(pattern).matcher(text);
        if (!matcher.find()) {
            throw new AssertionError("No " + pattern + " in\n" + text);
        }
        return matcher.group(1);
    }

    /** Calls a static method of a class as the game loaded it (the mod's client state, say). */
    Object call(String className, String method, Object... args) throws Exception {
        // Loading through the console's class loader reaches the game's own copy of the class and
        // its static state, not the test classpath's copy.
        Class<?> type = Class.forName(className, true, console.getClass().getClassLoader());
        for (var candidate : type.getMethods()) {
            // The first public method with a matching name and fitting arguments wins, so
            // overloads depend on getMethods order.
            if (candidate.getName().equals(method) && fits(candidate.getParameterTypes(), args)) {
                return candidate.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    /** A static field of a game class (an INSTANCE, say). */
    Object field(String className, String name) throws Exception {
        return Class.forName(className, true, console.getClass().getClassLoader()).getField(name).get(null);
    }

    /** Calls a public method of a game object. */
    static Object invoke(Object target, String method, Object... args) throws Exception {
        // Searches the runtime class of the target, not a declared type.
        for (var candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && fits(candidate.getParameterTypes(), args)) {
                return candidate.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + method);
    }

    /** An object of a game class, built with the given constructor arguments. */
    Object create(String className, Object... args) throws Exception {
        Class<?> type = Class.forName(className, true, console.getClass().getClassLoader());
        for (var constructor : type.getConstructors()) {
            if (fits(constructor.getParameterTypes(), args)) {
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className + ".<init>");
    }

    /** Whether the arguments can be passed as parameters of those types (primitives take their boxes). */
    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameters are compared by their box, so an Integer argument fits an int
            // parameter.
            Class<?> type = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            // A null argument fits any parameter.
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
