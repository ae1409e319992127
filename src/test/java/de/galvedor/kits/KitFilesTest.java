/*
 * Checks that KitFiles turns kits into YAML files under kits/ in a data folder and reads them
 * back. setUp builds a new KitFiles on a fresh temporary folder before each test, so no test sees
 * another's files. save writes kits/<name>.yml, and loadAll reads every file in kits/, taking a
 * default cooldown for files that set none. The static toMap and fromMap convert a single item to
 * and from the map kept in the file. remove moves a kit file into kits/geloescht.
 */
package de.galvedor.kits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KitFilesTest {

    @TempDir
    File dataFolder;

    private KitFiles files;

    @BeforeEach
    void setUp() {
        files = new KitFiles(dataFolder, Logger.getLogger("test"));
    }

    /**
     * Builds a sword that sets every simple field: name, lore with a legacy hex colour,
     * enchantment, damage and unbreakable. The third argument true to addEnchant lifts the level
     * limit, which lets a caller pass 300.
     */
    private static ItemStack sword(int sharpness) {
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD, 1);
        Damageable meta = (Damageable) item.getItemMeta();
        meta.setDisplayName("§6Schwert");
        meta.setLore(List.of("§x§f§f§0§0§0§0rot", "zwei"));
        meta.addEnchant(Enchantment.SHARPNESS, sharpness, true);
        meta.setDamage(12);
        meta.setUnbreakable(true);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void saveThenLoadAllKeepsTheSimpleFieldsWithoutData() throws Exception {
        ItemStack sword = sword(5);
        // Kit takes the name, a cooldown of 60, the sign-only flag set to true and the items.
        files.save(new KitFiles.Kit("pvp", 60L, true, List.of(sword, new ItemStack(Material.BREAD, 12))));

        String text = Files.readString(new File(dataFolder, "kits/pvp.yml").toPath());
        assertTrue(text.startsWith("# Kit-Datei von awd-kits."));
        // The § colour codes must come back as & codes in the file, with the §x§f§f§0§0§0§0
        // sequence written as the short &#ff0000 form.
        assertTrue(text.contains("sharpness: 5") && text.contains("&6Schwert") && text.contains("&#ff0000rot"));
        // Level 5 fits the simple fields, so no data block may be written.
        assertFalse(text.contains("  data:"));

        // 86400 is only the fallback cooldown; this file sets 60, which must win.
        KitFiles.Kit kit = files.loadAll(86400L).get(0);
        assertEquals("pvp", kit.name());
        assertEquals(60L, kit.cooldown());
        assertTrue(kit.signOnly());
        // isSimilar ignores the amount, so this compares the whole meta, while the bread's amount
        // is checked on its own below.
        assertTrue(kit.items().get(0).isSimilar(sword));
        assertEquals(12, kit.items().get(1).getAmount());
    }

    @Test
    void dataIsWrittenOnlyWhenTheSimpleFieldsFallShortAndReadBackExactly() {
        // Level 300 is beyond what the simple fields keep (they give 255 below), so toMap must add
        // a data entry.
        ItemStack sword = sword(300);
        sword.setAmount(1);
        Map<String, Object> map = KitFiles.toMap(sword);
        assertTrue(map.containsKey("data"));

        // A cooldown of -1 is the once-only value that KitsLogic.remaining turns into
        // Long.MAX_VALUE after the first claim.
        files.save(new KitFiles.Kit("op", -1L, false, List.of(sword)));
        ItemStack loaded = files.loadAll(86400L).get(0).items().get(0);
        assertTrue(loaded.isSimilar(sword));
        // The exact level 300 can only come back through the data entry.
        assertEquals(300, loaded.getItemMeta().getEnchants().get(Enchantment.SHARPNESS));

        // Broken data falls back to the simple fields, which cap the level.
        map.put("data", "kaputt");
        assertEquals(255, KitFiles.fromMap(map, "test").getItemMeta().getEnchants().get(Enchantment.SHARPNESS));
    }

    @Test
    void badNamesBrokenYamlAndUnknownItemsAreSkipped() throws Exception {
        File kits = new File(dataFolder, "kits");
        kits.mkdirs();
        // The space makes the file name an invalid kit name, so the file is skipped even though
        // its YAML is valid.
        Files.writeString(new File(kits, "bad name.yml").toPath(), "cooldown: 1\n");
        // The flow sequence is never closed, so the YAML cannot be parsed.
        Files.writeString(new File(kits, "broken.yml").toPath(), "items: [\n");
        Files.writeString(new File(kits, "good.yml").toPath(),
                "items:\n- material: NOPE\n- material: WATER\n- material: stone\n  amount: 3\n");

        List<KitFiles.Kit> loaded = files.loadAll(42L);
        assertEquals(1, loaded.size());
        assertEquals("good", loaded.get(0).name());
        // The file has no cooldown key, so the 42 passed to loadAll applies.
        assertEquals(42L, loaded.get(0).cooldown());
        assertEquals(1, loaded.get(0).items().size());
        assertEquals(Material.STONE, loaded.get(0).items().get(0).getType());
    }

    @Test
    void removeMovesTheFileToGeloescht() {
        files.save(new KitFiles.Kit("alt", 0L, false, List.of(new ItemStack(Material.STONE, 1))));
        files.remove("alt");

        // The copy moved into geloescht does not count as a kit file.
        assertFalse(files.hasFiles());
        File[] trash = new File(dataFolder, "kits/geloescht").listFiles();
        assertEquals(1, trash.length);
        // The moved file is named after the kit, followed by a dash and a number.
        assertTrue(trash[0].getName().matches("alt-\\d+\\.yml"));
    }
}
