/*
 * Stand-in host for trying an add-on here: it plays the core plugin that loads the add-on through
 * de.galvedor.api, and the Paper server around it, with one world, signs and players. Each line
 * typed on the console is one action of a player or of the console; the README lists them.
 *
 * java de.galvedor.api.Host [server folder, default run] <add-on name>=<main class>
 */
package de.galvedor.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.SignSide;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;

public class Host implements AddonContext {

    /** The core plugin's folder under plugins/. */
    private static final String CORE = "AWD";

    private final File coreFolder;
    private final File dataFolder;
    private final String name;
    private final String mainClass;
    private final PrintStream out;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<String, Registered> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, Person> players = new HashMap<>();
    private final Map<String, Block> blocks = new HashMap<>();
    private final World world;
    private final Location spawn;
    private final CommandSender console;
    private YamlConfiguration config;

    private record Registered(Command command, String permission, CommandExecutor executor) {
    }

    public Host(File server, String name, String mainClass, PrintStream out) {
        this.coreFolder = new File(server, "plugins/" + CORE).getAbsoluteFile();
        this.dataFolder = new File(coreFolder, "addons/" + name);
        this.name = name;
        this.mainClass = mainClass;
        this.out = out;
        // Unlike Bukkit, where dropItemNaturally spawns an item entity near the location with a
        // small random offset, this world only prints the exact location and the item.
        this.world = (location, item) -> print("Welt", "liegt am Boden bei " + location.x() + " "
                + location.y() + " " + location.z() + ": " + describe(item));
        this.spawn = new Location(world, 0, 64, 0);
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                print("Konsole", message);
            }

            @Override
            public boolean hasPermission(String node) {
                return true;
            }
        };
    }

    public static void main(String[] args) throws Exception {
        String[] addon = args[args.length - 1].split("=", 2);
        Host host = new Host(new File(args.length > 1 ? args[0] : "run"), addon[0], addon[1], System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                host.handle(line);
            } catch (Exception e) {
                System.out.println("Fehler: " + e);
            }
        }
    }

    /** Copies config.yml from the add-on on the first start, creates the add-on and enables it. */
    public void start() throws ReflectiveOperationException, IOException {
        Class<?> type = Class.forName(mainClass);
        File configFile = new File(dataFolder, "config.yml");
        if (!configFile.isFile()) {
            dataFolder.mkdirs();
            try (InputStream in = type.getResourceAsStream("/config.yml")) {
                Files.copy(in, configFile.toPath());
            }
        }
        config = YamlConfiguration.loadConfiguration(configFile);
        AwdAddon addon = (AwdAddon) type.getDeclaredConstructor().newInstance();
        addon.init(this);
        addon.onEnable();
        runTasks();
    }

    /** One typed line: who, then a /command or a verb. */
    public void handle(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        String[] rest = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
        String verb = words.length > 1 ? words[1] : "";
        if (verb.startsWith("/")) {
            command(words[0].equals("console") ? console : player(words[0]), verb.substring(1), rest);
        } else if (words[0].equals("console") || !act(player(words[0]), verb, rest)) {
            out.println("Unbekannte Zeile: " + line);
        }
        runTasks();
    }

    /** false for a verb the host does not know. */
    private boolean act(Person player, String verb, String[] rest) throws Exception {
        switch (verb) {
            case "perm" -> player.own.add(rest[0]);
            case "give" -> {
                Material material = Objects.requireNonNull(Material.matchMaterial(rest[0]), "Unbekanntes Material " + rest[0]);
                ItemStack item = new ItemStack(material, rest.length > 1 ? Integer.parseInt(rest[1]) : 1);
                for (ItemStack left : player.inventory.addItem(item).values()) {
                    world.dropItemNaturally(spawn, left);
                }
            }
            case "inv" -> {
                for (ItemStack item : player.inventory.getContents()) {
                    if (item != null) {
                        player.sendMessage(describe(item));
                    }
                }
            }
            case "tab" -> {
                String[] args = rest.length > 1 ? Arrays.copyOfRange(rest, 1, rest.length) : new String[]{""};
                String label = rest[0].substring(1);
                Registered target = target(player, label);
                // Bukkit offers online player names when a command has no completer or the
                // completer returns null. Here nothing is printed for an executor that is not a
                // TabCompleter, and a null result is printed as it is.
                if (target != null && target.executor() instanceof TabCompleter completer) {
                    player.sendMessage("Tab: " + completer.onTabComplete(player, target.command(), label, args));
                }
            }
            case "sign" -> {
                Sign sign = new Sign(new Location(world, Double.parseDouble(rest[0]), Double.parseDouble(rest[1]),
                        Double.parseDouble(rest[2])), player.getLocation());
                blocks.put(position(rest), new Block(sign));
                SignChangeEvent event = new SignChangeEvent(player, new String[]{rest[3], rest.length > 4 ? rest[4] : "", "", ""});
                fire(event);
                SignSide side = sign.getSide(sign.getInteractableSideFor(player.getLocation()));
                for (int i = 0; i < 4 && !event.isCancelled(); i++) {
                    side.setLine(i, event.getLine(i));
                }
                print("Welt", "Schild bei " + position(rest) + ": " + (event.isCancelled() ? "(leer, abgebrochen)"
                        : side.getLine(0) + " | " + side.getLine(1)));
            }
            case "click" -> {
                Block block = blocks.getOrDefault(position(rest), new Block(new BlockState() { }));
                for (EquipmentSlot hand : EquipmentSlot.values()) {
                    fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, hand));
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static String position(String[] rest) {
        return rest[0] + " " + rest[1] + " " + rest[2];
    }

    private void command(CommandSender sender, String label, String[] args) throws Exception {
        // The core's own command.
        if (sender == console && label.equals("awd") && Arrays.equals(args, new String[]{"reload", name})) {
            commands.clear();
            listeners.clear();
            start();
            print(CORE, name + " neu geladen.");
            return;
        }
        Registered target = target(sender, label);
        if (target != null) {
            target.executor().onCommand(sender, target.command(), label, args);
        }
    }

    /** The command under that name or alias, if the sender may use it; else says why not. */
    private Registered target(CommandSender sender, String label) {
        Registered target = commands.get(label.toLowerCase(Locale.ROOT));
        if (target == null) {
            sender.sendMessage("Unbekannter Befehl: /" + label);
        } else if (!sender.hasPermission(target.permission())) {
            sender.sendMessage("Dazu fehlt dir die Berechtigung " + target.permission() + ".");
            return null;
        }
        return target;
    }

    /** Calls each @EventHandler method whose parameter takes this event. */
    private void fire(Object event) throws ReflectiveOperationException {
        // Handlers run in the order the listeners were registered. Bukkit instead sorts them by
        // EventPriority and skips ignoreCancelled handlers once an event is cancelled; neither
        // happens here.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // getMethods sees only public methods, whereas Bukkit also registers non-public
                // @EventHandler methods declared on the listener class.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    private Person player(String playerName) {
        return players.computeIfAbsent(playerName, Person::new);
    }

    private void print(String who, String text) {
        out.println("[" + who + "] " + text.replace('§', '&'));
    }

    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (item.getItemMeta() instanceof Damageable meta) {
            if (meta.hasDisplayName()) {
                text.append(" name=").append(meta.getDisplayName());
            }
            if (meta.hasLore()) {
                text.append(" lore=").append(meta.getLore());
            }
            if (!meta.getEnchants().isEmpty()) {
                text.append(" enchants=").append(meta.getEnchants());
            }
            if (meta.hasDamage()) {
                text.append(" damage=").append(meta.getDamage());
            }
            if (meta.isUnbreakable()) {
                text.append(" unbreakable");
            }
        }
        return text.toString();
    }

    /** A player of an offline-mode server: the UUID comes from the name. */
    private final class Person implements Player {

        private final String playerName;
        private final Set<String> own = new HashSet<>();
        private final PlayerInventory inventory = new PlayerInventory();

        Person(String playerName) {
            this.playerName = playerName;
        }

        @Override
        public void sendMessage(String message) {
            print(playerName, message);
        }

        @Override
        public boolean hasPermission(String node) {
            return own.contains(node) || permissions.getOrDefault(node, false);
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public PlayerInventory getInventory() {
            return inventory;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            // Every player always stands at the one spawn point, 0 64 0, unlike a real player
            // whose location follows their movement.
            return spawn;
        }
    }

    // ---- AddonContext ----

    @Override
    public Table table(String table, String column) {
        return new Table(new File(coreFolder, "tables/" + name + "-" + table + ".yml"));
    }

    @Override
    public void registerPermission(String node, boolean byDefault) {
        permissions.put(node, byDefault);
    }

    @Override
    public void registerCommand(String command, String permission, CommandExecutor executor, String... aliases) {
        Registered entry = new Registered(new Command(command), permission, executor);
        commands.put(command, entry);
        for (String alias : aliases) {
            commands.put(alias, entry);
        }
    }

    @Override
    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public FileConfiguration config() {
        return config;
    }

    @Override
    public void saveConfig() {
        try {
            config.save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public File dataFolder() {
        return dataFolder;
    }

    @Override
    public Logger logger() {
        return Logger.getLogger(name);
    }

    @Override
    public void runSync(Runnable task) {
        tasks.add(task);
    }
}
