// The stand-in host's NeoForge loader: reads neoforge.mods.toml, applies its mixins, constructs the @Mod class with
// the mod bus, and posts NeoForge's events on NeoForge.EVENT_BUS where the game does.
package host;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import com.mojang.brigadier.CommandDispatcher;

import host.boot.MixinSetup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

final class NeoForgeHost implements LoaderHost {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    private final Path modJar;
    private final String metadata;
    private final IEventBus modBus = BusBuilder.builder().build();

    NeoForgeHost(Path modJar) throws Exception {
        this.modJar = modJar;
        try (JarFile jar = new JarFile(modJar.toFile())) {
            JarEntry toml = jar.getJarEntry("META-INF/neoforge.mods.toml");
            if (toml == null) {
                throw new IllegalArgumentException(modJar + " is not a NeoForge mod: no META-INF/neoforge.mods.toml");
            }
            metadata = new String(jar.getInputStream(toml).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public String modId() {
        return values("modId").get(0);
    }

    @Override
    public void load() throws Exception {
        for (String config : values("config")) {
            MixinSetup.addConfiguration(config);
        }
        // The side is always CLIENT, even for a dedicated server run, unlike NeoForge, which sets
        // DEDICATED_SERVER there.
        FMLEnvironment.dist = Dist.CLIENT;
        LoadingModList.get().setModIds(new HashSet<>(values("modId")));
        // Each @Mod class needs a constructor taking only the mod bus, and its dist setting is
        // ignored; NeoForge also accepts a ModContainer or Dist parameter.
        for (String modClass : modClasses()) {
            Constructor<?> constructor = Class.forName(modClass).getConstructor(IEventBus.class);
            constructor.newInstance(modBus);
        }
        // RegisterPayloadHandlersEvent is the only mod-bus event posted; NeoForge also posts
        // registry and setup events.
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    @Override
    public void commandsCreated(CommandDispatcher<CommandSourceStack> dispatcher, Commands.CommandSelection selection) {
        // The command selection is dropped here, while NeoForge's RegisterCommandsEvent also
        // carries it and a build context.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void clientLeaving(Minecraft client) {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        // No server is passed, unlike NeoForge's ServerStoppingEvent.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
    }

    @Override
    public Screen modMenuScreen(Minecraft client, Screen parent) {
        IConfigScreenFactory factory = ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class);
        return factory != null ? factory.createScreen(client, parent) : parent;
    }

    /** The quoted values of a key in the mods.toml, in order (mod ids of the mod and its dependencies, mixin configs). */
    private List<String> values(String key) {
        List<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(metadata);
        while (matcher.find()) {
            values.add(matcher.group(1));
        }
        return values;
    }

    /** The classes of the jar annotated with @Mod, found from their bytes without loading them. */
    private Set<String> modClasses() throws Exception {
        Set<String> classes = new HashSet<>();
        try (JarFile jar = new JarFile(modJar.toFile())) {
            for (JarEntry entry : jar.stream().toList()) {
                if (entry.getName().endsWith(".class")) {
                    ClassNode node = new ClassNode();
                    new ClassReader(jar.getInputStream(entry)).accept(node, ClassReader.SKIP_CODE);
                    if (node.visibleAnnotations != null) {
                        for (AnnotationNode annotation : node.visibleAnnotations) {
                            if (annotation.desc.equals(MOD_ANNOTATION)) {
                                classes.add(node.name.replace('/', '.'));
                            }
                        }
                    }
                }
            }
        }
        return classes;
    }
}
