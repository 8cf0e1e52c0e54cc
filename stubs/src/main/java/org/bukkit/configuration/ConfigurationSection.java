// Stand-in for the Bukkit API: a section of YAML settings, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    private Object get(String path) {
        String[] keys = path.split("\\.", 2);
        Object value = map.get(keys[0]);
        if (keys.length == 1) {
            return value;
        }
        return value instanceof Map ? section(value).get(keys[1]) : null;
    }

    /** A null value removes the entry. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", 2);
        if (keys.length == 2) {
            if (!(map.get(keys[0]) instanceof Map)) {
                map.put(keys[0], new LinkedHashMap<String, Object>());
            }
            section(map.get(keys[0])).set(keys[1], value);
        } else if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    public Set<String> getKeys(boolean deep) {
        // Ignores deep, unlike Bukkit, where true also lists nested paths such as worlds.old.
        return map.keySet();
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? section(value) : null;
    }

    @SuppressWarnings("unchecked")
    private static ConfigurationSection section(Object map) {
        return new ConfigurationSection((Map<String, Object>) map);
    }
}
