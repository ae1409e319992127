/*
 * Stores kits as YAML files, one per kit, in a kits subfolder and converts between those files and
 * ItemStacks. loadAll reads the files in sorted order and turns each items entry into an item
 * through fromMap. save goes the other way through toMap. toMap writes the simple fields, rebuilds
 * an item from them with fromSimple, and adds the Base64 data field only when that rebuilt item
 * differs from the original, so fromMap can prefer data and fall back to the simple fields. remove
 * moves a kit file into a trash subfolder instead of deleting it.
 */
package de.galvedor.kits;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Kit-Dateien unter kits/<kit>.yml im Datenordner.
 *
 * Format je Item: material, amount, optional name/lore
 * (Farbcodes mit &), enchants {sharpness: 5}, damage, unbreakable.
 *
 * Sonderdaten wie Traenke, Buecher oder Shulker-Inhalte gehen nicht in diese
 * Felder. Darum schreibt toMap zusaetzlich ein Base64-Feld data mit dem
 * exakten Item, wenn die einfachen Felder das Item nicht genau wiedergeben.
 * Steht data da, wird von den anderen Feldern nur amount gelesen. data nicht
 * von Hand aendern.
 */
final class KitFiles {

    /**
     * save splits this text on newlines to form the header comment lines of each kit file; nothing
     * reads it back.
     */
    private static final String HEADER = "Kit-Datei von awd-kits. Dateiname = Kit-Name (a-z, 0-9, _ und -).\n"
            + "Nach Aenderungen: /awd reload awd-kits\n"
            + "cooldown: Sekunden bis zum naechsten Abholen, -1 = nur einmal pro Spieler\n"
            + "sign-only: true = nur ueber Kit-Schilder (wie die Liste sign-only in der config.yml)\n"
            + "items: material (Minecraft-Name), amount, optional name und lore (Farben mit & und &#rrggbb),\n"
            + "       enchants {sharpness: 5, unbreaking: 3} (auch ueber dem Hoechstwert), damage (Abnutzung), unbreakable\n"
            + "data: Sonderdaten eines Items (Traenke, Buecher, Shulker-Inhalt ...). Nicht von Hand aendern;\n"
            + "      steht data da, gelten von den anderen Feldern nur amount.";

    private final File folder;
    private final File trash;
    private final Logger log;

    KitFiles(File dataFolder, Logger log) {
        this.folder = new File(dataFolder, "kits");
        // The trash folder lies inside the kits folder, but listFiles does not recurse, so moved
        // files are never loaded again.
        this.trash = new File(folder, "geloescht");
        this.log = log;
    }

    File folder() {
        return folder;
    }

    boolean hasFiles() {
        // listFiles returns null when the folder is missing or unreadable, and that counts as
        // having no files.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml") && !name.startsWith("._"));
        return files != null && files.length > 0;
    }

    /** Laedt alle Kits; ungueltige Dateien und unbekannte Materialien werden uebersprungen. */
    List<Kit> loadAll(long defaultCooldown) {
        List<Kit> result = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml") && !name.startsWith("._"));
        if (files == null) {
            return result;
        }
        // Sorting gives a fixed load order by file path, so the returned list order does not
        // depend on the file system.
        Arrays.sort(files);
        for (File file : files) {
            // The last four characters cut off are ".yml". The rest is normalized and then
            // checked, and a name that fails the check skips the whole file.
            String name = KitsLogic.normalize(file.getName().substring(0, file.getName().length() - 4));
            if (!KitsLogic.validName(name)) {
                log.warning("Kit-Datei mit ungueltigem Namen uebersprungen: " + file.getName());
                continue;
            }
            // Each file gets its own YamlConfiguration, so a file that fails to parse is skipped
            // without affecting the others.
            YamlConfiguration yaml = new YamlConfiguration();
            try {
                yaml.load(file);
            } catch (Exception ex) {
                log.warning("Kit-Datei " + file.getName() + " hat einen Fehler und wird uebersprungen: " + ex.getMessage());
                continue;
            }
            List<ItemStack> items = new ArrayList<>();
            // The index counts every entry, including dropped ones, so a warning names the entry's
            // real position: a bad third entry is reported as "Item 3" even if the second was also
            // dropped.
            int index = 0;
            for (Map<?, ?> map : yaml.getMapList("items")) {
                index++;
                ItemStack item = fromMap(map, file.getName() + " Item " + index);
                if (item != null) {
                    items.add(item);
                }
            }
            // A missing cooldown falls back to defaultCooldown, and a missing sign-only falls back
            // to false.
            result.add(new Kit(name, yaml.getLong("cooldown", defaultCooldown), yaml.getBoolean("sign-only", false), items));
        }
        return result;
    }

    /** Schreibt das Kit als lesbare YAML-Datei (Farben als & gespeichert). */
    void save(Kit kit) {
        // The folder is created on the first save. If that fails, the failure surfaces as the
        // IOException below.
        folder.mkdirs();
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().setHeader(List.of(HEADER.split("\n")));
        yaml.set("cooldown", kit.cooldown());
        yaml.set("sign-only", kit.signOnly());
        List<Map<String, Object>> items = new ArrayList<>();
        for (ItemStack item : kit.items()) {
            // Null and AIR slots are left out, so the file lists only real items.
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            items.add(toMap(item));
        }
        yaml.set("items", items);
        try {
            // An existing file with the same kit name is overwritten.
            yaml.save(new File(folder, kit.name() + ".yml"));
        } catch (IOException ex) {
            log.warning("Kit " + kit.name() + " konnte nicht gespeichert werden: " + ex.getMessage());
        }
    }

    /** Geloeschte Kits gehen nicht verloren, sondern wandern nach geloescht/. */
    void remove(String name) {
        File src = new File(folder, name + ".yml");
        // A missing file is ignored, so removing a kit twice does nothing.
        if (!src.isFile()) {
            return;
        }
        trash.mkdirs();
        // The millisecond suffix keeps repeated deletions of the same kit name from overwriting
        // each other in the trash folder.
        File dst = new File(trash, name + "-" + System.currentTimeMillis() + ".yml");
        // If the rename fails, the original file stays in place and is still loaded on the next
        // loadAll.
        if (!src.renameTo(dst)) {
            log.warning("Kit-Datei " + src.getName() + " konnte nicht nach geloescht/ verschoben werden.");
        }
    }

    /** Item als Map; data (Base64) nur, wenn die einfachen Felder das Item nicht exakt wiedergeben. */
    static Map<String, Object> toMap(ItemStack item) {
        Map<String, Object> map = simpleMap(item);
        // The round trip checks whether the simple fields alone reproduce the item. isSimilar
        // ignores amount, which is stored separately.
        ItemStack roundtrip = fromSimple(map);
        if (roundtrip == null || !roundtrip.isSimilar(item)) {
            // asOne serializes a single item, because the amount always comes from the amount
            // field and fromMap sets it on top of data.
            map.put("data", Base64.getEncoder().encodeToString(item.asOne().serializeAsBytes()));
        }
        return map;
    }

    private static Map<String, Object> simpleMap(ItemStack item) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("material", item.getType().name());
        map.put("amount", item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return map;
        }
        if (meta.hasDisplayName()) {
            map.put("name", KitsLogic.toAmp(meta.getDisplayName()));
        }
        if (meta.hasLore() && meta.getLore() != null) {
            List<String> lore = new ArrayList<>();
            for (String line : meta.getLore()) {
                lore.add(KitsLogic.toAmp(line));
            }
            map.put("lore", lore);
        }
        if (!meta.getEnchants().isEmpty()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> e : meta.getEnchants().entrySet()) {
                NamespacedKey key = e.getKey().getKey();
                // Vanilla enchantments are written without a namespace, so minecraft:sharpness
                // becomes "sharpness", while other namespaces keep the full "ns:key". fromSimple
                // reads both forms back.
                enchants.put(key.getNamespace().equals("minecraft") ? key.getKey() : key.toString(), e.getValue());
            }
            map.put("enchants", enchants);
        }
        // Damage is written only when present, so an undamaged item has no damage field.
        if (meta instanceof Damageable damageable && damageable.hasDamage()) {
            map.put("damage", damageable.getDamage());
        }
        if (meta.isUnbreakable()) {
            map.put("unbreakable", true);
        }
        return map;
    }

    /** Liest ein Item-Map; mit gueltigem Base64-Feld data wird das exakte Item genutzt. */
    static ItemStack fromMap(Map<?, ?> map, String location) {
        // A missing, non-numeric or too-small amount becomes 1. For example, amount 0 becomes 1,
        // and a quoted "5" is a String and also becomes 1.
        int amount = map.get("amount") instanceof Number n ? Math.max(1, n.intValue()) : 1;
        // When data is present it wins, and of the other fields only amount is applied to the
        // decoded item.
        if (map.get("data") instanceof String data && !data.isBlank()) {
            try {
                ItemStack item = ItemStack.deserializeBytes(Base64.getDecoder().decode(data.trim()));
                item.setAmount(amount);
                return item;
            } catch (Exception ex) {
                // data kaputt: melden und mit den oeffentlichen Feldern weitermachen
                Bukkit.getLogger().warning("[awd-kits] Feld data in " + location
                        + " nicht lesbar, es gelten die einfachen Felder: " + ex.getMessage());
            }
        }
        ItemStack item = fromSimple(map);
        if (item == null) {
            // The null result is returned, and loadAll drops the entry.
            Bukkit.getLogger().warning("[awd-kits] Unbekanntes Item in " + location + ": " + map.get("material"));
        }
        return item;
    }

    /** Item aus den oeffentlichen Feldern; null bei unbekanntem Material. */
    private static ItemStack fromSimple(Map<?, ?> map) {
        Object materialRaw = map.get("material");
        Material material = materialRaw == null ? null : Material.matchMaterial(materialRaw.toString());
        // Unknown names, materials that have no item form, and AIR all give null, which also makes
        // toMap fall back to the data field.
        if (material == null || !material.isItem() || material == Material.AIR) {
            return null;
        }
        int amount = map.get("amount") instanceof Number n ? Math.max(1, n.intValue()) : 1;
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        if (map.get("name") != null) {
            // Stored & codes are turned back into colors, reversing the toAmp conversion done in
            // simpleMap.
            meta.setDisplayName(KitsLogic.color(map.get("name").toString()));
        }
        if (map.get("lore") instanceof List<?> lore) {
            List<String> out = new ArrayList<>();
            for (Object line : lore) {
                out.add(KitsLogic.color(String.valueOf(line)));
            }
            meta.setLore(out);
        }
        if (map.get("enchants") instanceof Map<?, ?> enchants) {
            for (Map.Entry<?, ?> e : enchants.entrySet()) {
                // Lower-casing lets "Sharpness" match. fromString gives null for malformed keys
                // and assumes the minecraft namespace when none is given.
                NamespacedKey key = NamespacedKey.fromString(String.valueOf(e.getKey()).toLowerCase(Locale.ROOT));
                Enchantment ench = key == null ? null : Registry.ENCHANTMENT.get(key);
                // Unknown enchantments and levels that are missing or below 1 are logged and
                // skipped while the rest of the item is kept. Accepted levels are capped at 255,
                // so 300 becomes 255.
                if (ench == null || !(e.getValue() instanceof Number level) || level.intValue() < 1) {
                    Bukkit.getLogger().warning("[awd-kits] Unbekannte Verzauberung: " + e.getKey() + ": " + e.getValue());
                    continue;
                }
                // ignoreLevelRestriction = true: auch Werte ueber dem normalen Hoechstwert annehmen
                meta.addEnchant(ench, Math.min(255, level.intValue()), true);
            }
        }
        if (map.get("damage") instanceof Number damage && meta instanceof Damageable damageable) {
            // Negative damage is clamped to 0, and damage is applied only when the meta supports
            // it.
            damageable.setDamage(Math.max(0, damage.intValue()));
        }
        // Only a real YAML boolean true counts; a quoted "true" string is ignored.
        if (Boolean.TRUE.equals(map.get("unbreakable"))) {
            meta.setUnbreakable(true);
        }
        // Bukkit's getItemMeta hands out a copy, so none of the changes above reach the item until
        // the meta is set back.
        item.setItemMeta(meta);
        return item;
    }

    /** Ein geladenes Kit. */
    record Kit(String name, long cooldown, boolean signOnly, List<ItemStack> items) {
    }
}
