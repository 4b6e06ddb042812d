// The stand-in host's Mixin service (as a loader's): serves class bytes and resources from the game's jars to the
// real Mixin library, takes its transformer, and applies the mod's mixin configs.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinSetup {
    private static IMixinTransformer transformer;
    private static GameClassLoader gameLoader;
    private static final Set<String> configs = new HashSet<>();

    private MixinSetup() {
    }

    /** Starts Mixin once per process, for the given game's class loader. */
    public static synchronized void init(GameClassLoader loader) {
        gameLoader = loader;
        if (transformer == null) {
            MixinBootstrap.init();
        }
    }

    /** Adds a mixin config named in the mod's metadata and moves Mixin to its default phase, client side. */
    public static synchronized void addConfiguration(String config) {
        if (configs.add(config)) {
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to its default phase", e);
        }
        // The side is always set to CLIENT, even when the host was started with --dedicated;
        // Fabric's loader instead sets it from its environment type, so a dedicated server gets
        // SERVER there.
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
    }

    static byte[] transform(String name, byte[] bytes) {
        return transformer == null ? bytes : transformer.transformClassBytes(name, name, bytes);
    }

    static byte[] readClass(String name) throws ClassNotFoundException {
        String internal = name.replace('.', '/');
        byte[] bytes = gameLoader.classBytes(internal);
        if (bytes != null) {
            return bytes;
        }
        try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(internal + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** The Mixin service, found by Mixin through META-INF/services. */
    public static final class Service extends MixinServiceAbstract
            implements IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {

        @Override
        public String getName() {
            return "CobblemonRandomizerHost";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory factory) {
                transformer = factory.createTransformer();
            }
            super.offer(internal);
        }

        @Override
        protected ILogger createLogger(String name) {
            return new LoggerAdapterConsole(name);
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return this;
        }

        @Override
        public IClassTracker getClassTracker() {
            return this;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return gameLoader.getResourceAsStream(name);
        }

        @Override
        @Deprecated
        public java.net.URL[] getClassPath() {
            return new java.net.URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return Class.forName(name, true, gameLoader);
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, gameLoader);
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, MixinSetup.class.getClassLoader());
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }

        /**
         * runTransformers is ignored: the node is always read from the class bytes as they are in
         * the jars or on the system class path, while Mixin's interface asks for the host's
         * transformers to run first when it is true.
         */
        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
            ClassNode node = new ClassNode();
            new ClassReader(readClass(name)).accept(node, readerFlags);
            return node;
        }

        @Override
        public Collection<ITransformer> getTransformers() {
            return List.of();
        }

        @Override
        public Collection<ITransformer> getDelegatedTransformers() {
            return List.of();
        }

        @Override
        public void addTransformerExclusion(String name) {
        }

        @Override
        public void registerInvalidClass(String name) {
        }

        @Override
        public boolean isClassLoaded(String name) {
            return gameLoader.isLoaded(name);
        }

        @Override
        public String getClassRestrictions(String name) {
            return "";
        }
    }

    /** Mixin's global properties, kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(((Key) key).name());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            return value != null ? value.toString() : defaultValue;
        }
    }
}
