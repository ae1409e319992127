/*
 * Provides the /kit, /kits, /createkit and /delkit commands and kit signs. Kits live in a
 * concurrent in-memory map that is filled from kit files at enable and used by every command, tab
 * completion and sign click. The files take precedence; the kits table only mirrors what store()
 * writes, and it is read back only on a start without kit files or during the one-time Essentials
 * import. Each successful claim records a timestamp under the key uuid:kit, both in the last map
 * and in the cooldowns table, and KitsLogic.remaining turns that timestamp and the kit's cooldown
 * into the wait left. Sign-only kits are hidden from players without create permission, and those
 * players can claim them only by clicking a sign.
 */
package de.galvedor.kits;

import de.galvedor.api.AddonContext;
import de.galvedor.api.AwdAddon;
import de.galvedor.api.Row;
import de.galvedor.api.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Kits-AWD: klassisches /kit mit Cooldowns, als Add-on mit AWD-Daten.
 */
public final class KitsAddon extends AwdAddon implements Listener, CommandExecutor, TabCompleter {

    /**
     * kitTable mirrors kits as name, cooldown and Base64 item bytes; cdTable gets one row per
     * claim, with the uuid:kit key as row id.
     */
    private Table kitTable;
    private Table cdTable;

    /**
     * In-memory kit set keyed by the normalized name; every lookup in commands, signs and tab
     * completion reads this map, never the files or tables directly.
     */
    private final Map<String, KitFiles.Kit> kits = new ConcurrentHashMap<>();

    /** Kit-Dateien; sie gelten vor der Datenbank. */
    private KitFiles files;

    /**
     * Last claim time in epoch milliseconds per uuid:kit key, filled from cdTable at enable and
     * updated on every successful claim. A missing key reads as 0, which remaining() treats as
     * never claimed.
     */
    private final Map<String, Long> last = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        AddonContext ctx = ctx();

        kitTable = ctx.table("kits", "name");
        cdTable  = ctx.table("cooldowns", "uuid");

        // Only these fixed nodes are registered; the per-kit nodes checked in allowed() are not.
        for (String permission : new String[]{"awd.kits.use", "awd.kits.list", "awd.kits.create",
                "awd.kits.delete", "awd.kits.bypasscooldown", "awd.kits.sign.use", "awd.kits.sign.create"}) {
            ctx.registerPermission(permission, false);
        }

        // Each command can be switched off in the config, and all default to on; they share this
        // executor, and onCommand tells them apart by command name.
        if (cfg().getBoolean("commands.kit", true)) {
            ctx.registerCommand("kit", "awd.kits.use", this);
        }

        if (cfg().getBoolean("commands.kits", true)) {
            ctx.registerCommand("kits", "awd.kits.list", this);
        }

        if (cfg().getBoolean("commands.createkit", true)) {
            ctx.registerCommand("createkit", "awd.kits.create", this);
        }

        if (cfg().getBoolean("commands.delkit", true)) {
            ctx.registerCommand("delkit", "awd.kits.delete", this, "deletekit");
        }

        ctx.registerListener(this);

        files = new KitFiles(ctx.dataFolder(), ctx.logger());
        // Ob es ueberhaupt Dateien gab, JETZT entscheiden, vor dem ersten Speichern.
        // Keine Dateien heisst: erster Start (oder Ordner geloescht), also jetzt die Kits
        // aus der Datenbank in Dateien schreiben.
        boolean firstStart = !files.hasFiles();

        // Files are loaded before the database import, so the containsKey check there skips every
        // kit a file already defines; default-cooldown (86400 seconds) is passed to loadAll.
        for (KitFiles.Kit kit : files.loadAll(cfg().getLong("default-cooldown", 86400L))) {
            kits.put(kit.name(), kit);
        }

        // Kits, die nur in der Datenbank stehen, beim ersten Start in Dateien uebernehmen.
        kitTable.all().thenAccept(rows -> ctx.runSync(() -> {
            // The rows arrive in a callback and the work is handed to runSync; the rows are used
            // only when no kit files existed at enable, while the Essentials import below runs in
            // either case.
            if (firstStart) {
                int imported = 0;

                for (Row row : rows) {
                    // Stored names are normalized and validated again, so a row with an invalid
                    // name or a name already loaded from a file is skipped instead of replacing
                    // it.
                    String name = KitsLogic.normalize(row.getString("name", ""));

                    if (!KitsLogic.validName(name) || kits.containsKey(name)) {
                        continue;
                    }
                    try {
                        // items holds Base64 text of the bytes written by store(); a decoding or
                        // deserializing failure lands in the catch below, so one broken row does
                        // not stop the others.
                        byte[] blob = Base64.getDecoder().decode(row.getString("items", ""));
                        List<ItemStack> items = new ArrayList<>();
                        for (ItemStack item : ItemStack.deserializeItemsFromBytes(blob)) {
                            // Null and AIR slots are dropped so the kit holds only real items.
                            if (item != null && item.getType() != Material.AIR) {
                                items.add(item);
                            }
                        }
                        // store() writes no sign-only flag to the table, so imported kits start as
                        // normal kits; a missing or non-numeric cooldown becomes 0 through longOf.
                        KitFiles.Kit kit = new KitFiles.Kit(name,
                                longOf(row.get("cooldown")), false, items);
                        files.save(kit);
                        kits.put(name, kit);
                        imported++;
                    } catch (RuntimeException e) {
                        ctx.logger().warning("Kit " + name
                                + " aus der Datenbank nicht lesbar: " + e.getMessage());
                    }
                }

                if (imported > 0) {
                    ctx.logger().info(imported + " Kits aus der Datenbank nach "
                            + files.folder().getPath() + " geschrieben. "
                            + "Ab jetzt gelten die Dateien.");
                }
            }

            // Essentials' Kits ergaenzen; neue landen in Dateien und Datenbank.
            importEssentials();
        }));

        // Cooldown rows are written straight into the concurrent map without runSync; the key is
        // rebuilt from the uuid and kit columns in the same uuid:kit form that KitsLogic.key
        // produces.
        cdTable.all().thenAccept(rows -> {
            for (Row row : rows) {
                last.put(row.getString("uuid", "") + ":" + row.getString("kit", ""), longOf(row.get("last")));
            }
        });
    }

    /**
     * An Integer 3600 becomes 3600L; null or non-numbers give 0, which means never claimed for
     * last and no wait for a cooldown.
     */
    private static long longOf(Object value) {
        return value instanceof Number n ? n.longValue() : 0L;
    }

    // ---- Helfer ---------------------------------------------------------

    private FileConfiguration cfg() {
        return ctx().config();
    }

    /**
     * Looks up messages.<key>, and a missing or empty message makes the call silent. {prefix} is
     * replaced first, then kvs is read as name/value pairs, e.g. say(p, "given", "name", "wc")
     * turns {name} into wc; an odd trailing element is ignored by the i + 1 bound.
     */
    private void say(CommandSender to, String key, String... kvs) {
        String msg = cfg().getString("messages." + key, "");
        if (msg.isEmpty()) {
            return;
        }
        msg = msg.replace("{prefix}", cfg().getString("messages.prefix", ""));
        for (int i = 0; i + 1 < kvs.length; i += 2) {
            msg = msg.replace("{" + kvs[i] + "}", kvs[i + 1]);
        }
        to.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
    }

    private boolean allowed(Player player, String kit) {
        // Needs either the per-kit node awd.kits.kit.<name> or the wildcard node; callers pass the
        // already normalized name.
        return player.hasPermission("awd.kits.kit." + kit) || player.hasPermission("awd.kits.kit.*");
    }

    /** Ob das Kit nur ueber einen Schild nutzbar ist, aus der Datei oder laut Config-Liste. */
    private boolean signOnly(String kit) {
        KitFiles.Kit entry = kits.get(kit);

        boolean fromFile = entry != null && entry.signOnly();
        // sign-only entries are normalized and may use *, so vip* marks every kit whose name
        // starts with vip.
        boolean fromConfig = KitsLogic.matchesAny(cfg().getStringList("sign-only"), kit);

        return fromFile || fromConfig;
    }

    /** Nur wer Kits anlegen darf, sieht die Schild-Kits im Befehl und in der Vorschlagsliste. */
    private boolean seesHidden(Player player) {
        return player.hasPermission("awd.kits.create");
    }

    /**
     * A TreeSet sorts the names, so lists and tab completion show them alphabetically; sign-only
     * kits stay in only for players who may create kits.
     */
    private List<String> available(Player player) {
        List<String> out = new ArrayList<>();

        for (String name : new TreeSet<>(kits.keySet())) {
            if (!allowed(player, name)) {
                continue;
            }
            if (signOnly(name) && !seesHidden(player)) {
                continue;
            }
            out.add(name);
        }

        return out;
    }

    // ---- Befehle --------------------------------------------------------

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and command blocks get only-players for every command.
        if (!(sender instanceof Player player)) {
            say(sender, "only-players");
            return true;
        }

        // /kits and any other name not matched below fall into default and list the kits.
        switch (cmd.getName()) {
            case "kit" -> {
                if (args.length == 0) {
                    list(player);
                } else {
                    // Only the first argument counts; it is normalized, so /kit WC and /kit wc
                    // claim the same kit.
                    give(player, KitsLogic.normalize(args[0]), false);
                }
            }
            case "createkit" -> create(player, args);
            case "delkit" -> delete(player, args);
            default -> list(player);
        }

        // Always true, so Bukkit never prints the usage text.
        return true;
    }

    private void list(Player player) {
        List<String> names = available(player);
        List<String> shown = new ArrayList<>();

        for (String name : names) {
            // Schild-Kits in der Liste als solche markieren.
            shown.add(signOnly(name)
                    ? name + cfg().getString("messages.sign-only-mark", " &8(Schild)&f")
                    : name);
        }

        if (names.isEmpty()) {
            say(player, "none");
        } else {
            // The first "list" is the message key, the second is the placeholder name.
            say(player, "list", "list", String.join(", ", shown));
        }
    }

    /**
     * viaSign is true only from onSignUse. The checks run in order (existence and visibility,
     * permission, cooldown), and the claim time is saved only after the items were handed out.
     */
    private void give(Player player, String name, boolean viaSign) {
        KitFiles.Kit kit = kits.get(name);
        boolean restricted = signOnly(name);

        // Schild-Kits gelten ohne Schild und ohne Anlege-Recht als nicht vorhanden.
        if (kit == null || (restricted && !viaSign && !seesHidden(player))) {
            say(player, "no-kit", "name", name);
            return;
        }

        // Schild-Kits am Schild brauchen kein Kit-Recht, alles andere schon.
        if (!allowed(player, name) && !(restricted && viaSign)) {
            say(player, "no-permission");
            return;
        }

        String uuid = player.getUniqueId().toString();
        String id = KitsLogic.key(uuid, name);

        // Bypass forces 0, so the claim goes through and still records a timestamp. Example:
        // cooldown 3600, last claim 1000 ms ago gives 3599 seconds left.
        long remaining = player.hasPermission("awd.kits.bypasscooldown")
                ? 0L
                : KitsLogic.remaining(last.getOrDefault(id, 0L), System.currentTimeMillis(), kit.cooldown());

        // MAX_VALUE is remaining()'s marker for a once-only kit that was already claimed; it must
        // be tested before the general positive check, or the player would see an endless
        // cooldown.
        if (remaining == Long.MAX_VALUE) {
            say(player, "once");
            return;
        }

        if (remaining > 0L) {
            say(player, "cooldown", "time", KitsLogic.human(remaining));
            return;
        }

        // clone() vor dem Hinzufuegen: die Kit-Stacks selbst bleiben unberuehrt.
        boolean droppedAny = false;

        for (ItemStack item : kit.items()) {
            if (item == null) {
                continue;
            }

            // addItem returns what did not fit; these leftovers are dropped at the player's feet
            // instead of being lost.
            for (ItemStack spillover : player.getInventory().addItem(item.clone()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), spillover);
                droppedAny = true;
            }
        }

        // The same timestamp goes to memory and cdTable, so both agree.
        long now = System.currentTimeMillis();
        last.put(id, now);

        // The row id is the uuid:kit key; uuid and kit are also stored separately, so onEnable can
        // rebuild that key.
        cdTable.put(Row.of(id)
                .with("uuid", uuid)
                .with("kit", name)
                .with("last", now));

        say(player, "given", "name", name);

        if (droppedAny) {
            say(player, "inventory-full");
        }
    }

    /**
     * /createkit <name> [seconds|once] snapshots the creator's whole inventory as the kit.
     */
    private void create(Player player, String[] args) {
        if (args.length < 1) {
            say(player, "usage-create");
            return;
        }

        String name = KitsLogic.normalize(args[0]);

        if (!KitsLogic.validName(name)) {
            say(player, "bad-name");
            return;
        }

        // Without a second argument the configured default applies. once becomes -1, which
        // remaining() reads as a single claim; any other integer is taken as seconds, so a
        // negative number also acts like once.
        long cooldown = cfg().getLong("default-cooldown", 86400L);

        if (args.length > 1) {
            if (args[1].equalsIgnoreCase("once")) {
                cooldown = -1L;
            } else {
                try {
                    cooldown = Long.parseLong(args[1]);
                } catch (NumberFormatException nope) {
                    say(player, "usage-create");
                    return;
                }
            }
        }

        List<ItemStack> items = new ArrayList<>();

        // Das ganze Spielerinventar wird zum Kit.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR) {
                // These are the live inventory stacks; store() clones them before keeping them.
                items.add(item);
            }
        }

        if (items.isEmpty()) {
            say(player, "empty");
            return;
        }

        // Den bereits gesetzten Nur-per-Schild-Zustand behalten: sonst fielen geheime Kits
        // bei jedem Neu-Abspeichern still in den oeffentlichen Befehl zurueck.
        KitFiles.Kit existing = kits.get(name);
        store(name, cooldown, existing != null && existing.signOnly(), items);

        say(player, "created", "name", name, "count", String.valueOf(items.size()));
    }

    /** Speichert ein Kit im Speicher, in seiner Datei und in der Datenbank. */
    private void store(String name, long cooldown, boolean signOnly, List<ItemStack> items) {
        // Eigene Kopien, damit spaetere Aenderungen an den Quell-Stacks das Kit nicht beruehren.
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack item : items) {
            copies.add(item.clone());
        }

        KitFiles.Kit kit = new KitFiles.Kit(name, cooldown, signOnly, copies);

        // Memory first, then the file, then the database row; only the file is read back at the
        // next start.
        kits.put(name, kit);
        files.save(kit);

        // In die Datenbank gespiegelt.
        byte[] serialized = ItemStack.serializeItemsAsBytes(copies);

        // The row id is the kit name, so saving the kit again targets the same row; the sign-only
        // flag is not written here.
        kitTable.put(Row.of(name)
                .with("name", name)
                .with("cooldown", cooldown)
                .with("items", Base64.getEncoder().encodeToString(serialized)));
    }

    /**
     * /delkit <name>: removal from the map decides whether the kit existed, and the file and table
     * are touched only for loaded kits.
     */
    private void delete(Player player, String[] args) {
        if (args.length < 1) {
            say(player, "usage-del");
            return;
        }

        String name = KitsLogic.normalize(args[0]);

        if (kits.remove(name) == null) {
            say(player, "no-kit", "name", name);
            return;
        }

        files.remove(name);
        // Auch im Datenbank-Spiegel loeschen.
        kitTable.delete(name);
        say(player, "deleted", "name", name);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Only the first argument is completed, and only for players; the typed text is lowercased
        // because kit names are stored lowercase.
        if (args.length == 1 && sender instanceof Player player) {
            String typed = args[0].toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            // /kit zeigt nur, was benutzt werden darf; Verwaltungsbefehle jedes Kit.
            List<String> names = cmd.getName().equals("kit") ? available(player) : new ArrayList<>(kits.keySet());

            for (String name : names) {
                if (name.startsWith(typed)) {
                    out.add(name);
                }
            }

            return out;
        }

        return List.of();
    }

    // <editor-fold desc="Kit-Schilder">
    // Ein Schild, z.B.:
    //
    //   [Kit]          <- Kopfzeile aus signs.header
    //   wc             <- der Kit-Name
    //
    // Darueber gelten zwei getrennte Rechte: awd.kits.sign.create zum Bauen und
    // awd.kits.sign.use zum Nutzen.

    private String header() {
        // The header is compared against colour-stripped sign lines, ignoring case, so [kit]
        // matches the default too.
        return cfg().getString("signs.header", "[Kit]");
    }

    /** Zeile ohne Farbcodes und ohne Randleerzeichen; null wird leer. */
    private String plain(String line) {
        return line == null ? "" : ChatColor.stripColor(line).trim();
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        if (!cfg().getBoolean("signs.enabled", true)) {
            return;
        }

        // Only signs whose first line equals the header are handled; all other signs are left
        // alone.
        if (!plain(event.getLine(0)).equalsIgnoreCase(header())) {
            return;
        }

        Player player = event.getPlayer();

        // Without the create right the whole edit is cancelled, so the player cannot place a kit
        // sign.
        if (!player.hasPermission("awd.kits.sign.create")) {
            event.setCancelled(true);
            return;
        }

        String name = KitsLogic.normalize(plain(event.getLine(1)));

        // The name must belong to a loaded kit when the sign is placed; if that kit is deleted
        // later, the sign stays and answers with no-kit.
        if (!kits.containsKey(name)) {
            say(player, "sign-bad");
            event.setCancelled(true);
            return;
        }

        // Kopfzeile in der Farbe aus signs.color, Zeile 2 mit dem normalisierten Kit-Namen.
        event.setLine(0, ChatColor.translateAlternateColorCodes('&',
                cfg().getString("signs.color", "&1") + header()));
        // The coloured header still matches at click time because plain() strips the colour, and
        // storing the normalized name turns a typed WC into wc.
        event.setLine(1, name);
    }

    @EventHandler
    public void onSignUse(PlayerInteractEvent event) {
        if (!cfg().getBoolean("signs.enabled", true)) {
            return;
        }

        // Einmal pro Klick, nicht einmal fuer Haupt- und zusaetzlich Nebenhand.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // The pattern binding yields sign only when the clicked block's state is a sign.
        if (event.getClickedBlock() == null || !(event.getClickedBlock().getState() instanceof Sign sign)) {
            return;
        }

        // Nur die Seite, die dem Spieler zugewandt ist.
        Side side = sign.getInteractableSideFor(event.getPlayer().getLocation());
        String head = plain(sign.getSide(side).getLine(0));

        if (!head.equalsIgnoreCase(header())) {
            return;
        }

        Player player = event.getPlayer();

        // Cancelled before the permission check, so the click's normal interaction is suppressed
        // for every kit sign, even when the player is refused.
        event.setCancelled(true);

        if (!player.hasPermission("awd.kits.sign.use")) {
            say(player, "no-permission");
            return;
        }

        give(player, KitsLogic.normalize(plain(sign.getSide(side).getLine(1))), true);
    }
    // </editor-fold>

    // ---- Import aus Essentials ------------------------------------------

    /**
     * Einmalige Uebernahme der Essentials-Kits (kits.yml, alternativ config.yml).
     * Nur einlesen, Essentials wird nicht veraendert.
     */
    private void importEssentials() {
        FileConfiguration config = cfg();

        // Runs once: the imported flag is set below even when nothing is found, and
        // import-essentials can switch the import off entirely.
        if (config.getBoolean("imported", false) || !config.getBoolean("import-essentials", true)) {
            return;
        }

        // The Essentials folder is resolved three levels above this add-on's data folder.
        File ess = new File(ctx().dataFolder().getParentFile().getParentFile().getParentFile(), "Essentials");

        File kitsFile = new File(ess, "kits.yml");

        File configFile = new File(ess, "config.yml");

        // All reading and storing runs in one main-thread task; config is the same object that
        // gets the imported flag.
        ctx().runSync(() -> {
            // Zuerst kits.yml, dann config.yml: es gilt die erste Datei mit nichtleerem
            // Abschnitt "kits".
            ConfigurationSection essentialsKits = null;
            int imported = 0;

            for (File candidate : new File[]{kitsFile, configFile}) {
                if (!candidate.isFile()) {
                    continue;
                }

                ConfigurationSection section = YamlConfiguration.loadConfiguration(candidate).getConfigurationSection("kits");

                // A file whose kits section is missing or empty does not end the search; kits.yml
                // wins if both files have kits.
                if (section != null && !section.getKeys(false).isEmpty()) {
                    essentialsKits = section;
                    break;
                }
            }

            if (essentialsKits == null) {
                ctx().logger().warning("Essentials-Import: keine Kits gefunden (geprueft: plugins/Essentials/kits.yml"
                        + " und config.yml). Ordner vorhanden? Danach 'imported: false' setzen und /awd reload awd-kits.");
            } else {
                // Keys are normalized, and kits already in the map, from files or the database,
                // are kept and never overwritten.
                for (String raw : essentialsKits.getKeys(false)) {
                    ConfigurationSection section = essentialsKits.getConfigurationSection(raw);

                    String name = KitsLogic.normalize(raw);

                    if (section == null || !KitsLogic.validName(name) || kits.containsKey(name)) {
                        // Ungueltige oder schon vorhandene Kits ueberspringen.
                        continue;
                    }

                    List<ItemStack> items = new ArrayList<>();

                    // Items stehen entweder als Textzeilen ("DIAMOND_SWORD 1 unbreaking:3")
                    // oder als echte ItemStacks in der Liste.
                    for (Object entry : section.getList("items", List.of())) {
                        // Entries may be ItemStacks or text lines; any other type becomes null and
                        // is skipped.
                        ItemStack item = entry instanceof ItemStack stack
                                ? stack
                                : entry instanceof String line ? parse(line) : null;

                        if (item != null) {
                            items.add(item);
                        }
                    }

                    // Kits that produce no items are skipped and not counted.
                    if (items.isEmpty()) {
                        continue;
                    }

                    // Missing or negative delay falls back to default-cooldown, so it never
                    // becomes a once-kit; otherwise the value is cut to whole seconds, e.g. 90.7
                    // becomes 90.
                    double delay = section.getDouble("delay", -1);

                    store(name,
                            delay < 0 ? cfg().getLong("default-cooldown", 86400L) : (long) delay,
                            false,
                            items);

                    imported++;
                }
            }

            // Immer abhaken, auch ohne Fund, damit der Import nur einmal laeuft.
            config.set("imported", true);

            // Persists the flag so later starts skip the import.
            ctx().saveConfig();

            ctx().logger().info("Essentials-Import: " + imported + " Kits uebernommen (Essentials wurde nur gelesen).");
        });
    }

    /** Parst eine Textzeile aus Essentials' Kit-Liste in einen ItemStack. */
    private ItemStack parse(String text) {
        // null only for blank lines; parts[1] is always digits, either given or the default "1".
        String[] parts = KitsLogic.splitEssentialsItem(text);

        if (parts == null) {
            return null;
        }

        Material material = Material.matchMaterial(parts[0]);

        if (material == null || material == Material.AIR) {
            return null;
        }

        // Clamped to 1 up to the material's stack limit, e.g. DIAMOND_SWORD 5 gives 1 and
        // ENDER_PEARL 64 gives 16.
        int amount = Math.max(1, Math.min(material.getMaxStackSize(), Integer.parseInt(parts[1])));

        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();

        for (int i = 2; i < parts.length; i++) {
            // Each remaining token is key:value, split at the first colon; tokens without a colon
            // are ignored.
            String[] kv = parts[i].split(":", 2);

            if (kv.length < 2) {
                continue;
            }

            if (kv[0].equalsIgnoreCase("name")) {
                // Underscores become spaces because the line was split on whitespace, so a name
                // cannot contain real spaces.
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', kv[1].replace('_', ' ')));
                continue;
            }

            // Other keys are looked up as vanilla enchantment keys, e.g. unbreaking:3 becomes
            // minecraft:unbreaking at level 3; unknown keys are skipped.
            NamespacedKey key = NamespacedKey.minecraft(kv[0].toLowerCase(Locale.ROOT));

            Enchantment enchant = Enchantment.getByKey(key);

            if (enchant == null) {
                continue;
            }

            try {
                // true allows levels above the enchantment's normal maximum; a non-numeric level
                // skips just that enchantment.
                meta.addEnchant(enchant, Integer.parseInt(kv[1]), true);
            } catch (NumberFormatException ignored) {
            }
        }

        item.setItemMeta(meta);

        return item;
    }
}
