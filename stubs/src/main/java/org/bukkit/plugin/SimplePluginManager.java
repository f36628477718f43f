// Stand-in for the Bukkit API's org.bukkit.plugin.SimplePluginManager: events by reflection, permissions by name.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {

    /** One @EventHandler method of a registered listener. */
    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final Logger logger;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    /** Errors thrown by handlers go to the logger. */
    public SimplePluginManager(Logger logger) {
        this.logger = logger;
    }

    /** Enables the plug-in (onEnable); its errors are thrown. */
    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /** Disables the plug-in (onDisable) and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } finally {
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, this stub does not check that the plug-in is enabled before registering.
        final Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        final List<Handler> found = new ArrayList<>();
        for (final Method method : methods) {
            // A handler method with a wrong parameter is silently skipped here, where Bukkit logs
            // it as an invalid EventHandler signature.
            if (!method.isAnnotationPresent(EventHandler.class) || method.isBridge() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            found.add(new Handler(plugin, listener, method));
        }
        handlers.addAll(found);
    }

    /** Hands the event to every registered handler that accepts it, in registration order. */
    public void callEvent(Event event) {
        // Handlers run in registration order in this stub, unlike Bukkit, which orders them by
        // EventHandler priority and honours ignoreCancelled.
        for (final Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    public Permission getPermission(String name) {
        synchronized (permissions) {
            return permissions.get(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public void addPermission(Permission perm) {
        synchronized (permissions) {
            if (permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm) != null) {
                throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
            }
        }
    }

    @Override
    public void removePermission(Permission perm) {
        synchronized (permissions) {
            permissions.remove(perm.getName().toLowerCase(Locale.ROOT));
        }
    }
}
