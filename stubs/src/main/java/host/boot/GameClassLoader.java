// The stand-in host's class loader (as Fabric's Knot or NeoForge's module layer): loads the game and the mod
// from their jars, child first, passing each class through the Mixin transformer.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

public final class GameClassLoader extends URLClassLoader {
    /** Libraries shared with the host's own loader: never loaded, transformed or duplicated here. */
    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.", "kotlin.",
        "org.slf4j.", "io.netty.", "net.neoforged.bus.", "net.jodah.", "org.jetbrains.", "org.intellij.",
        "org.apache.logging.", "host.boot."
    };

    static {
        registerAsParallelCapable();
    }

    public GameClassLoader(URL[] jars, ClassLoader parent) {
        super("game", jars, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isShared(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = classBytes(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        bytes = MixinSetup.transform(name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The class file of a game or mod class, as it is in the jars, or null. */
    byte[] classBytes(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    static boolean isShared(String name) {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
