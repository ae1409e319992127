// Stand-in for the Paper server API's YamlConfiguration: reads and writes through SnakeYAML; a map
// with "==: org.bukkit.inventory.ItemStack" loads as an ItemStack of its type and amount.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private List<String> header = List.of();

    /** Broken or missing files give an empty configuration and a warning. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception e) {
            Bukkit.getLogger().warning("Kann " + file + " nicht laden: " + e.getMessage());
        }
        return config;
    }

    /** Throws on unreadable files, broken YAML and a top level that is no map. */
    public void load(File file) throws IOException {
        Object root = convert(new Yaml().load(Files.readString(file.toPath())));
        if (root != null && !(root instanceof Map)) {
            throw new IOException(file + ": oberste Ebene ist keine Map");
        }
        values.clear();
        if (root != null) {
            ((Map<?, ?>) root).forEach((key, value) -> values.put(key.toString(), value));
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        for (String line : header) {
            text.append("# ").append(line).append('\n');
        }
        text.append(new Yaml(options).dump(values));
        Files.writeString(file.toPath(), text);
    }

    public Options options() {
        return new Options();
    }

    public class Options {

        /** Written as # lines above the values. */
        public Options setHeader(List<String> lines) {
            header = lines;
            return this;
        }
    }

    private static Object convert(Object value) {
        if (value instanceof Map<?, ?> map) {
            if ("org.bukkit.inventory.ItemStack".equals(map.get("=="))) {
                Material type = Material.matchMaterial(String.valueOf(map.get("type")));
                return type == null ? null : new ItemStack(type, map.get("amount") instanceof Number n ? n.intValue() : 1);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((key, entry) -> out.put(String.valueOf(key), convert(entry)));
            return out;
        }
        if (value instanceof List<?> list) {
            return list.stream().map(YamlConfiguration::convert).toList();
        }
        return value;
    }
}
