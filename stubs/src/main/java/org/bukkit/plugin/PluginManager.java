// Stand-in for the Bukkit API: loads plugins from their jar or classes folder, enables them and passes events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(Listener listener, Method method, JavaPlugin plugin) {
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    // Reads plugin.yml from the jar or folder itself and creates its main class in a class loader of its own
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(name, new File(file.getAbsoluteFile().getParentFile(), name), loader, commands.keySet());
        return plugin;
    }

    /**
     * A plugin enters the list only after its onEnable has run, so getPlugin does not find it
     * during that call; Bukkit already lists it when it is loaded.
     */
    public void enablePlugin(JavaPlugin plugin) {
        plugin.onEnable();
        plugins.put(plugin.getName(), plugin);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        plugins.remove(plugin.getName());
        handlers.removeIf(h -> h.plugin == plugin);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1)
                handlers.add(new Handler(listener, m, plugin));
        handlers.sort(Comparator.comparing(h -> h.method.getAnnotation(EventHandler.class).priority()));
    }

    public void callEvent(Event event) {
        // Handlers marked ignoreCancelled still run for cancelled events here, unlike Bukkit,
        // which skips them.
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event))
                continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // One failing handler stops the whole event here; Bukkit logs the error and goes
                // on to the next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), e);
            }
        }
    }
}
