// Stand-in for NeoForge's mod loader: reads the mod's neoforge.mods.toml, builds its @Mod class with a mod bus and
// container, subscribes its @EventBusSubscriber classes, lets its deferred registers register, posts the setup events,
// registers its Jade plugins, and loads its server configs when a server starts.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.enderio.enderio.init.EIOConduitTypes;
import com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduit;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaClientRegistration;

public final class Loader {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static IEventBus modBus;
    private static ModContainer container;

    public static ModContainer container() { return container; }

    public static IEventBus modBus() { return modBus; }

    /** Loads the mod once, as a client with its integrated server; later calls do nothing. */
    public static synchronized void start() {
        if (container != null) return;
        URL modsToml = ClassLoader.getSystemResource(MODS_TOML);
        Config toml = TomlFormat.instance().createParser().parse(read(modsToml));
        // Only the first [[mods]] entry counts, so a second mod declared in the same file is never
        // constructed.
        String modId = toml.<List<Config>>get("mods").get(0).get("modId");
        // The other mods register their content first: Ender IO's conduit types and its modded chemical conduit.
        for (Class<?> registrar : List.of(EIOConduitTypes.class, ChemicalConduit.class)) invoke(() -> Class.forName(registrar.getName()));
        Language.getInstance().load(modId);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(modId);
        Map<String, List<ClassNode>> annotated = scan(modsToml);
        for (ClassNode node : annotated.get("Lnet/neoforged/fml/common/Mod;")) {
            if (modId.equals(value(node, "Lnet/neoforged/fml/common/Mod;", "value"))) construct(node);
        }
        for (ClassNode node : annotated.get("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
            if (modId.equals(value(node, "Lnet/neoforged/fml/common/EventBusSubscriber;", "modid"))) subscribe(load(node));
        }
        // Each registration event is posted once here, whereas NeoForge posts RegisterEvent once
        // per registry.
        modBus.post(new RegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        // Only registerClient is called, and the annotation's value is not checked. Jade also
        // calls register and skips a plugin whose named mod is not loaded.
        for (ClassNode node : annotated.get("Lsnownee/jade/api/WailaPlugin;")) {
            ((IWailaPlugin) newInstance(load(node))).registerClient(WailaClientRegistration.INSTANCE);
        }
    }

    /** At server start: each server config is read from serverconfig/<modid>-server.toml under the run folder. */
    public static void loadServerConfigs(Path runDir) {
        start();
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            // Read from the run folder here, whereas NeoForge reads server configs from the
            // world's serverconfig folder.
            config.getSpec().load(runDir.resolve("serverconfig").resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the annotations of every class beside the mods.toml, without loading the classes. */
    private static Map<String, List<ClassNode>> scan(URL modsToml) {
        Map<String, List<ClassNode>> found = Map.of("Lnet/neoforged/fml/common/Mod;", new ArrayList<>(),
                "Lnet/neoforged/fml/common/EventBusSubscriber;", new ArrayList<>(), "Lsnownee/jade/api/WailaPlugin;", new ArrayList<>());
        try {
            URI uri = modsToml.toURI();
            Path root = uri.getScheme().equals("jar")
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                    : Path.of(uri).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    if (node.visibleAnnotations == null) continue;
                    for (AnnotationNode annotation : node.visibleAnnotations) {
                        if (found.containsKey(annotation.desc)) found.get(annotation.desc).add(node);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        return found;
    }

    private static Object value(ClassNode node, String desc, String name) {
        for (AnnotationNode annotation : node.visibleAnnotations) {
            if (!annotation.desc.equals(desc) || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    private static Class<?> load(ClassNode node) {
        try {
            return Class.forName(node.name.replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The @Mod constructor gets the mod bus and the container, in the order it asks for them. */
    private static void construct(ClassNode node) {
        Constructor<?> constructor = load(node).getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        // Any parameter that is not IEventBus gets the container, while NeoForge can also pass the
        // running Dist.
        for (int i = 0; i < types.length; i++) args[i] = types[i] == IEventBus.class ? modBus : container;
        invoke(() -> constructor.newInstance(args));
    }

    /** Each static @SubscribeEvent method goes on the mod bus if its event is a mod-bus event, else on the game bus. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            listen(bus, subscribe, type, method);
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent subscribe, Class<T> type, Method method) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> invoke(() -> method.invoke(null, event)));
    }

    private static Object newInstance(Class<?> type) {
        return invoke(() -> type.getDeclaredConstructor().newInstance());
    }

    private interface Call {
        Object call() throws ReflectiveOperationException;
    }

    private static Object invoke(Call call) {
        try {
            return call.call();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
