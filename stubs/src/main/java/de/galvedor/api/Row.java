// Stand-in for the core plugin's Row: one table row, an id and its column values.
package de.galvedor.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Row {

    final String id;
    final Map<String, Object> values;

    Row(String id, Map<String, Object> values) {
        this.id = id;
        this.values = new LinkedHashMap<>(values);
    }

    public static Row of(String id) {
        return new Row(id, Map.of());
    }

    public Row with(String column, Object value) {
        values.put(column, value);
        return this;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column, String def) {
        Object value = values.get(column);
        return value == null ? def : value.toString();
    }
}
