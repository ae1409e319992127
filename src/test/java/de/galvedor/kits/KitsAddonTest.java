package de.galvedor.kits;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galvedor.api.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the add-on, each through the stand-in host on a fresh server folder. */
class KitsAddonTest {

    @TempDir
    File server;

    /**
     * A single buffer serves every Host. The PrintStream flushes on each println, so toString sees
     * all output as soon as handle returns.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Host host;

    /** Starts a host on the server folder, as a restart of the server would. */
    private String start() throws Exception {
        output.reset();
        // A new Host drops the players, their rights and the signs of the last one but keeps every
        // file in the folder, so only what was written to disk carries over.
        host = new Host(server, "awd-kits", KitsAddon.class.getName(), new PrintStream(output, true, UTF_8));
        host.start();
        return output.toString(UTF_8);
    }

    /** Types the lines and returns what they printed. */
    private String type(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            host.handle(line);
        }
        return output.toString(UTF_8);
    }

    private File file(String path) {
        return new File(server, "plugins/AWD/addons/awd-kits/" + path);
    }

    private void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private void editConfig(String from, String to) throws Exception {
        // This is a plain text replace: if `from` is not in the file, nothing changes and no error
        // is raised. The tests therefore rely on the default config containing these exact
        // strings.
        write(file("config.yml"), Files.readString(file("config.yml").toPath()).replace(from, to));
        // config.yml is only read again on this reload, which makes the host clear its commands
        // and listeners and run start again.
        type("console /awd reload awd-kits");
    }

    /** admin may do everything with kits and creates each kit from a loaf of bread. */
    private void create(String... kits) throws Exception {
        // The host compares permission nodes as plain strings, so kit.* gives access to every kit
        // only if the add-on itself reads the star that way.
        for (String node : new String[]{"create", "delete", "use", "list", "kit.*"}) {
            type("admin perm awd.kits." + node);
        }
        // Admin holds a single bread, so every kit created here contains that one item unless more
        // is given first.
        type("admin give BREAD");
        for (String kit : kits) {
            // A kit argument may carry a cooldown after the name, as in "food 3600".
            assertTrue(type("admin /createkit " + kit).contains("gespeichert"));
        }
    }

    @Test
    void startCopiesTheConfigAndRegistersTheSwitchedOnCommands() throws Exception {
        start();
        assertTrue(file("config.yml").isFile());
        // Bob has no rights, so the host refuses /kit before the executor runs and names the
        // missing node.
        assertTrue(type("bob /kit").contains("Berechtigung awd.kits.use"));

        editConfig("delkit: true", "delkit: false");
        // The console is refused by the add-on itself. Once delkit is switched off, its alias
        // deletekit is no longer registered either.
        assertTrue(type("console /kits").contains("Nur Spieler"));
        assertTrue(type("console /deletekit x").contains("Unbekannter Befehl"));
    }

    @Test
    void listShowsAllowedKitsAlphabeticallyAndSignOnlyOnlyToCreators() throws Exception {
        start();
        create("zeta", "alpha", "vip_gold");
        editConfig("sign-only: []", "sign-only: ['vip*']");
        // The list is sorted by name even though zeta was created first. vip_gold matches vip* and
        // is shown to its creator with the (Schild) tag.
        assertTrue(type("admin /kit").contains("Kits: &falpha, vip_gold &8(Schild)&f, zeta"));

        type("bob perm awd.kits.list", "bob perm awd.kits.kit.*");
        // Bob may use every kit but may not create kits, so the sign-only vip_gold is left out.
        // The trailing newline shows that nothing follows zeta.
        assertTrue(type("bob /kits").contains("Kits: &falpha, zeta\n"));
        type("carol perm awd.kits.list", "carol perm awd.kits.kit.zeta");
        assertTrue(type("carol /kits").contains("Kits: &fzeta\n"));
        assertTrue(type("dave perm awd.kits.list", "dave /kits").contains("keine Kits"));
    }

    @Test
    void claimGivesCopiesDropsTheRestAndRefusesUntilTheCooldownIsOver() throws Exception {
        start();
        create("food 3600", "start once");
        // 2304 = 36 × 64, enough stone to fill the player inventory, so the kit's bread has
        // nowhere to go.
        type("bob perm awd.kits.use", "bob give STONE 2304");
        assertTrue(type("bob /kit nope").contains("Das Kit &fnope&7 gibt es nicht"));
        assertTrue(type("bob /kit food").contains("keine Berechtigung"));

        type("bob perm awd.kits.kit.food", "bob perm awd.kits.kit.start");
        String claimed = type("bob /kit FOOD");
        // The bread that does not fit is dropped where the host places every player, 0 64 0.
        assertTrue(claimed.contains("liegt am Boden bei 0.0 64.0 0.0: BREAD x1"));
        assertTrue(claimed.contains("Kit &ffood&7 bekommen") && claimed.contains("Inventar ist voll"));
        // 3600 seconds of cooldown are shown as 1h.
        assertTrue(type("bob /kit food").contains("wieder in &f1h&7"));

        type("bob /kit start");
        assertTrue(type("bob /kit start").contains("nur einmal"));
        // The bypass right lifts even the once-only limit of start.
        assertTrue(type("bob perm awd.kits.bypasscooldown", "bob /kit start").contains("bekommen"));
    }

    @Test
    void createSavesTheKitEverywhereAndRefusesBadInput() throws Exception {
        start();
        create();
        assertTrue(type("admin /createkit").contains("Benutzung: /createkit"));
        // "soon" is not a number, so the whole call is rejected with the usage text.
        assertTrue(type("admin /createkit wc soon").contains("Benutzung: /createkit"));
        assertTrue(type("admin /createkit w.c").contains("Kit-Namen"));
        assertTrue(type("eve perm awd.kits.create", "eve /createkit wc").contains("Inventar ist leer"));

        type("admin give DIAMOND_SWORD");
        // WC is stored as wc, and admin now holds the bread plus the sword, which gives 2 items.
        assertTrue(type("admin /createkit WC 60").contains("Kit &fwc&7 mit 2 Items gespeichert"));
        assertTrue(Files.readString(file("kits/wc.yml").toPath()).contains("cooldown: 60"));
        // The kit is written to the core's table file as well as to its own YAML file.
        assertTrue(Files.readString(new File(server, "plugins/AWD/tables/awd-kits-kits.yml").toPath()).contains("wc:"));

        // The file is edited by hand to set sign-only, then wc is created again without a
        // cooldown. The flag must survive the overwrite.
        write(file("kits/wc.yml"), Files.readString(file("kits/wc.yml").toPath()).replace("sign-only: false", "sign-only: true"));
        type("console /awd reload awd-kits", "admin /createkit wc");
        assertTrue(Files.readString(file("kits/wc.yml").toPath()).contains("sign-only: true"));
    }

    @Test
    void deleteMovesTheFileAndForgetsTheKit() throws Exception {
        start();
        create("wc");
        assertTrue(type("admin /delkit").contains("Benutzung: /delkit"));
        assertTrue(type("admin /delkit nope").contains("&fnope&7 gibt es nicht"));
        assertTrue(type("admin /deletekit wc").contains("Kit &fwc&7 geloescht"));

        assertFalse(file("kits/wc.yml").exists());
        // The deleted file is kept in geloescht under the kit name, a dash and a number.
        assertTrue(file("kits/geloescht").list()[0].matches("wc-\\d+\\.yml"));
        assertFalse(Files.readString(new File(server, "plugins/AWD/tables/awd-kits-kits.yml").toPath()).contains("wc"));
        assertTrue(type("admin /kit wc").contains("gibt es nicht"));
    }

    @Test
    void tabOffersUsableKitsForKitAndEveryKitElsewhere() throws Exception {
        start();
        create("wc", "wood", "stone");
        type("bob perm awd.kits.use", "bob perm awd.kits.kit.wood", "bob perm awd.kits.delete");
        // /kit only offers kits that bob may claim: wood matches w, but wc is left out because bob
        // has no right to it.
        assertTrue(type("bob tab /kit w").contains("Tab: [wood]"));
        String all = type("bob tab /delkit W");
        // /delkit offers every kit whose name starts with the prefix, matched regardless of case.
        // stone is left out only because of the prefix.
        assertTrue(all.contains("wc") && all.contains("wood") && !all.contains("stone"));
    }

    @Test
    void placingASignNeedsTheRightAndAKnownKit() throws Exception {
        start();
        create("wc");
        // Without sign.create the sign change is cancelled and the sign stays blank.
        assertTrue(type("bob sign 1 64 1 [Kit] wc").contains("(leer, abgebrochen)"));
        type("bob perm awd.kits.sign.create");
        String unknown = type("bob sign 1 64 1 [KIT] nope");
        assertTrue(unknown.contains("Dieses Kit gibt es nicht") && unknown.contains("(leer, abgebrochen)"));
        // The header is rewritten as &1[Kit] and the kit name in lower case.
        assertTrue(type("bob sign 1 64 1 [kit] WC").contains("Schild bei 1 64 1: &1[Kit] | wc"));

        editConfig("enabled: true", "enabled: false");
        // With the enabled flag switched off, the add-on leaves the typed lines unchanged.
        assertTrue(type("bob sign 2 64 1 [kit] WC").contains("[kit] | WC"));
    }

    @Test
    void usingASignClaimsItsKitOnceAClickEvenSignOnly() throws Exception {
        start();
        create("secret");
        editConfig("sign-only: []", "sign-only: [secret]");
        type("admin perm awd.kits.sign.create", "admin sign 1 64 1 [Kit] secret");

        // A sign-only kit cannot be found through /kit.
        assertTrue(type("bob perm awd.kits.use", "bob /kit secret").contains("gibt es nicht"));
        assertTrue(type("bob click 1 64 1").contains("keine Berechtigung"));
        String claimed = type("bob perm awd.kits.sign.use", "bob click 1 64 1");
        // Splitting with -1 gives one more part than there are matches, so this counts the claims.
        // The host fires one event for each EquipmentSlot, and the kit must still be given only
        // once per click.
        assertEquals(1, claimed.split("bekommen", -1).length - 1);
        // A position without a sign prints nothing at all.
        assertTrue(type("bob click 5 5 5").isEmpty());
    }

    @Test
    void everyKitCommandAnswersOnlyPlayersAtTheConsole() throws Exception {
        start();
        String answers = type("console /kit", "console /kits", "console /createkit a", "console /delkit a");
        assertEquals(4, answers.split("Nur Spieler koennen Kits nutzen", -1).length - 1);
    }

    @Test
    void handWrittenKitFilesAreReadOnReloadAndBadOnesSkipped() throws Exception {
        start();
        // The material is in lower case, the unknown enchantment nope is dropped, and the NOPE
        // item is skipped.
        write(file("kits/hand.yml"), """
                cooldown: 0
                items:
                - material: diamond_sword
                  name: '&6Klinge'
                  lore: [eins]
                  enchants: {sharpness: 5, nope: 1}
                  damage: 7
                  unbreakable: true
                - material: NOPE
                - material: BREAD
                  amount: 3
                """);
        write(file("kits/bad name.yml"), "cooldown: 0\n");
        write(file("kits/broken.yml"), "items: [\n");
        type("console /awd reload awd-kits", "bob perm awd.kits.use", "bob perm awd.kits.kit.*");

        assertTrue(type("bob perm awd.kits.list", "bob /kits").contains("Kits: &fhand\n"));
        type("bob /kit hand");
        // The newline before the bread line shows that nothing sits between the sword and the
        // bread.
        assertTrue(type("bob inv").contains(
                "DIAMOND_SWORD x1 name=&6Klinge lore=[eins] enchants={SHARPNESS=5} damage=7 unbreakable\n[bob] BREAD x3"));
    }

    @Test
    void kitsOnlyInTheTableAreWrittenToFilesOnAStartWithoutFiles() throws Exception {
        start();
        create("wc");
        // Only the file is removed; the table still holds wc.
        Files.delete(file("kits/wc.yml").toPath());

        start();
        // On a start without kit files, kits found only in the table are written back out to
        // files.
        assertTrue(file("kits/wc.yml").isFile());
        assertTrue(type("admin perm awd.kits.use", "admin perm awd.kits.kit.wc", "admin /kit wc").contains("bekommen"));
    }

    @Test
    void cooldownsSurviveARestart() throws Exception {
        start();
        create("wc 600");
        type("admin /kit wc");

        start();
        // The 600-second cooldown is read back after the restart and shown as 10m.
        assertTrue(type("admin perm awd.kits.use", "admin perm awd.kits.kit.wc", "admin /kit wc").contains("wieder in &f10m&7"));
    }

    @Test
    void essentialsKitsAreImportedOnceBesideExistingKits() throws Exception {
        // A kit file that already exists must win over the Essentials kit of the same name.
        write(file("kits/keep.yml"), "items:\n- material: STONE\n");
        File essentials = new File(server, "plugins/Essentials/kits.yml");
        write(essentials, """
                kits:
                  keep: {items: [DIAMOND]}
                  tools:
                    delay: 10.7
                    items: ['DIAMOND_SWORD sharpness:5 name:Das_Schwert', 'ENDER_PEARL 64', 'NOPE 1']
                  food:
                    items: [{==: org.bukkit.inventory.ItemStack, type: APPLE, amount: 3}]
                """);
        // The Essentials kits.yml is imported during the first start.
        start();
        assertTrue(Files.readString(file("config.yml").toPath()).contains("imported: true"));
        // The delay of 10.7 is cut down to 10, not rounded up.
        assertTrue(Files.readString(file("kits/tools.yml").toPath()).contains("cooldown: 10\n"));
        // A kit without a delay gets the default cooldown of 86400.
        assertTrue(Files.readString(file("kits/food.yml").toPath()).contains("cooldown: 86400"));
        type("bob perm awd.kits.use", "bob perm awd.kits.kit.*", "bob /kit keep", "bob /kit tools", "bob /kit food");
        String inventory = type("bob inv");
        assertTrue(inventory.contains("STONE x1") && !inventory.contains("DIAMOND x1"));
        // Underscores in the Essentials name become spaces.
        assertTrue(inventory.contains("DIAMOND_SWORD x1 name=Das Schwert enchants={SHARPNESS=5}"));
        // Ender pearls stack only to 16, so the 64 arrive in stacks of 16.
        assertTrue(inventory.contains("ENDER_PEARL x16") && inventory.contains("APPLE x3"));

        write(essentials, "kits:\n  later: {items: [STONE]}\n");
        start();
        // Once config.yml records imported: true, a changed Essentials file is not read again.
        assertFalse(file("kits/later.yml").exists());
    }
}
