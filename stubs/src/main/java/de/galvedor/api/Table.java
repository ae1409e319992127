// Stand-in for the core plugin's Table: rows by id, kept in a YAML file so they outlive a restart.
package de.galvedor.api;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.yaml.snakeyaml.Yaml;

public final class Table {

    private final File file;
    private final Map<String, Map<String, Object>> rows = new LinkedHashMap<>();

    Table(File file) {
        this.file = file;
        try {
            if (file.isFile()) {
                Map<String, Map<String, Object>> stored = new Yaml().load(Files.readString(file.toPath()));
                if (stored != null) {
                    rows.putAll(stored);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompletableFuture<List<Row>> all() {
        return CompletableFuture.completedFuture(
                rows.entrySet().stream().map(row -> new Row(row.getKey(), row.getValue())).toList());
    }

    /** Replaces the row with the same id. */
    public void put(Row row) {
        rows.put(row.id, new LinkedHashMap<>(row.values));
        save();
    }

    public void delete(String id) {
        if (rows.remove(id) != null) {
            save();
        }
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), new Yaml().dumpAsMap(rows));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
