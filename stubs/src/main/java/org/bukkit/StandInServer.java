// Stand-in Minecraft server: loads one plug-in, lets players join, and runs console actions.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.StandInPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SimpleInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.StandInScheduler;

/**
 * Prints what players would see to its output, with colour codes stripped. Each console action
 * ({@link #handle}) is followed by a drain: queued main-thread tasks run and asynchronous tasks
 * are waited for, then each open menu whose contents changed is printed again.
 */
public final class StandInServer implements Server {

    private final File pluginsFolder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final SimplePluginManager pluginManager = new SimplePluginManager(logger);
    private final CommandSender console = new Console();
    private final World world = new StandInWorld(this, "world");
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private JavaPlugin plugin;
    private StandInPlayer current;
    private int spots;
    private boolean stopped;

    /** A server whose plug-ins keep their data in pluginsFolder; it becomes Bukkit's server. */
    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final Formatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord logRecord) {
                final String level = logRecord.getLevel().intValue() > Level.INFO.intValue() ? logRecord.getLevel() + ": " : "";
                print(level + formatter.formatMessage(logRecord));
                if (logRecord.getThrown() != null) {
                    logRecord.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    /** Runs the plug-in jar args[0] with console actions read from standard input. */
    public static void main(String[] args) throws IOException {
        final File jar = new File(args[0]).getAbsoluteFile();
        final StandInServer server = new StandInServer(new File(jar.getParentFile(), "plugins"), System.out);
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader())) {
            server.load(loader);
            server.join("Steve");
            final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = input.readLine(); line != null && !server.stopped; line = input.readLine()) {
                server.handle(line);
            }
            server.stop();
        } catch (RuntimeException exception) {
            server.logger.log(Level.SEVERE, "The server failed", exception);
            server.stop();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Loads the plug-in whose plugin.yml the loader holds: registers its permissions and commands,
     * creates its main class, then enables it (errors are thrown) and drains the task queues.
     */
    public void load(ClassLoader loader) {
        final URL descriptionFile = Objects.requireNonNull(loader.getResource("plugin.yml"), "no plugin.yml");
        try (Reader reader = new InputStreamReader(descriptionFile.openStream(), StandardCharsets.UTF_8)) {
            final PluginDescriptionFile description = new PluginDescriptionFile(reader);
            description.getPermissions().forEach(pluginManager::addPermission);
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            pluginsFolder.mkdirs();
            plugin.init(this, description, new File(pluginsFolder, description.getName()));
            for (final Command command : PluginCommandYamlParser.parse(plugin)) {
                commands.put(command.getName().toLowerCase(Locale.ROOT), (PluginCommand) command);
                command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), (PluginCommand) command));
            }
            logger.info("Enabling " + description.getName() + " v" + description.getVersion());
            pluginManager.enablePlugin(plugin);
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot load the plug-in", exception);
        }
        runPendingTasks();
    }

    /** The loaded plug-in. */
    public JavaPlugin getPlugin() {
        return plugin;
    }

    /** The named player joins unless online, and becomes the current player. */
    public StandInPlayer join(String name) {
        for (final StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                current = player;
                return player;
            }
        }
        // Each player stands on its own spot, so the world knows whose feet an item drops at.
        final StandInPlayer player = new StandInPlayer(this, name, new Location(world, spots++ * 16, 64, 0));
        players.add(player);
        current = player;
        print("[server] " + name + " joined the game");
        return player;
    }

    /** Runs one console action, then drains the task queues and reprints changed menus. */
    public void handle(String line) {
        final String action = line.trim();
        if (action.isEmpty() || action.startsWith("#")) {
            return;
        }
        print("> " + action);
        try {
            perform(action);
        } catch (RuntimeException exception) {
            print("[server] cannot do \"" + action + "\": "
                    + (exception instanceof IllegalArgumentException ? exception.getMessage() : exception));
        }
        runPendingTasks();
    }

    private void perform(String action) {
        final String[] words = action.split("\\s+");
        final String rest = action.substring(words[0].length()).trim();
        if (action.startsWith("/")) {
            dispatch(player(), action.substring(1));
            return;
        }
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "console" -> dispatch(console, rest.startsWith("/") ? rest.substring(1) : rest);
            case "chat" -> chat(player(), rest);
            case "click" -> player().click(Integer.parseInt(words[1]),
                    words.length > 2 ? ClickType.valueOf(words[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT,
                    words.length > 3 ? Integer.parseInt(words[3]) : 0);
            case "drag" -> player().drag(Arrays.stream(words).skip(1).map(Integer::valueOf).toList());
            case "close" -> player().closeInventory();
            case "give" -> {
                final Material material = Material.matchMaterial(words[1]);
                if (material == null) {
                    throw new IllegalArgumentException("unknown material " + words[1]);
                }
                final ItemStack item = new ItemStack(material, words.length > 2 ? Integer.parseInt(words[2]) : 1);
                if (words.length > 3) {
                    player().getInventory().setItem(Integer.parseInt(words[3]), item);
                } else {
                    player().give(item);
                }
            }
            case "clear" -> {
                player().getInventory().clear();
                player().setItemOnCursor(null);
            }
            case "inv" -> player().showInventory();
            case "view" -> player().showMenu(true);
            case "perm" -> player().setPermission(words[1], words.length < 3 || Boolean.parseBoolean(words[2]));
            case "op" -> player().setOp(true);
            case "deop" -> player().setOp(false);
            case "join" -> join(words[1]);
            case "quit" -> quit(player());
            case "wait" -> sleep(Double.parseDouble(words[1]));
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("unknown action (try /<command>, console, chat, click, drag, "
                    + "close, give, clear, inv, view, perm, op, deop, join, quit, wait, stop)");
        }
    }

    private StandInPlayer player() {
        if (current == null) {
            throw new IllegalArgumentException("no player is online");
        }
        return current;
    }

    /** Runs the command line (without its slash) for the sender, as Bukkit's command map does. */
    private void dispatch(CommandSender sender, String commandLine) {
        // Runs of blanks collapse into one separator here, whereas Bukkit's command map splits on
        // single spaces, so doubled spaces give empty arguments there.
        final String[] words = commandLine.trim().split("\\s+");
        final PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in "
                    + command.getPlugin().getName(), throwable);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** Fires AsyncPlayerChatEvent on its own thread; unless cancelled, every recipient sees "<name> text". */
    private void chat(StandInPlayer player, String message) {
        final AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new HashSet<>(players));
        final Thread thread = new Thread(() -> pluginManager.callEvent(event), "Async Chat Thread");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(exception);
        }
        if (!event.isCancelled()) {
            // The line is always built as "<name> text", whereas Bukkit builds it from the event's
            // format, which listeners may change.
            event.getRecipients().forEach(recipient -> recipient.sendMessage("<" + player.getName() + "> " + event.getMessage()));
        }
    }

    /** Closes the player's menu, fires PlayerQuitEvent and removes the player. */
    private void quit(StandInPlayer player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        print("[server] " + player.getName() + " left the game");
        current = players.isEmpty() ? null : players.get(players.size() - 1);
    }

    private static void sleep(double seconds) {
        try {
            Thread.sleep(Math.round(seconds * 1000));
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(exception);
        }
    }

    /** Runs queued main-thread tasks and waits for asynchronous ones until both are idle, then reprints changed menus. */
    public void runPendingTasks() {
        scheduler.runUntilIdle();
        players.forEach(player -> player.showMenu(false));
    }

    /** Disables the plug-in (onDisable), drains the task queues and stops the thread pool. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (plugin != null && plugin.isEnabled()) {
            logger.info("Disabling " + plugin.getName());
            try {
                pluginManager.disablePlugin(plugin);
            } catch (Throwable throwable) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), throwable);
            }
        }
        scheduler.runUntilIdle();
        scheduler.shutdown();
        print("[server] stopped");
    }

    /** Prints the line (or lines) with colour codes stripped. */
    public void print(String text) {
        out.println(text.replaceAll("§[0-9A-FK-ORXa-fk-orx]", ""));
    }

    @Override
    public String getName() {
        // A fixed name, unlike a Bukkit server, which returns the name of its implementation.
        return "StandIn";
    }

    @Override
    public String getVersion() {
        // A fixed string, unlike a Bukkit server, which reports its own build.
        return "StandIn 1.0 (MC: 1.20.4)";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false, unlike a Bukkit server, which returns its online-mode setting.
        return false;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, "Chest");
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots.");
        }
        return new SimpleInventory(InventoryType.CHEST, size, title);
    }

    /** The console: an operator whose messages print as "[console] text". */
    private final class Console implements CommandSender {

        @Override
        public void sendMessage(String message) {
            for (final String line : message.split("\n")) {
                print("[console] " + line);
            }
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            final Permission registered = pluginManager.getPermission(name);
            return registered == null || registered.getDefault().getValue(true);
        }
    }
}
