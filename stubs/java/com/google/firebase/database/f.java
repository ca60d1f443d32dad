// Stand-in for the realtime database client: one in-memory tree, loaded from a JSON seed file, the
// system property "database.seed", by default stubs/database.json. When the seed can't be read the
// database counts as unreachable: every read reports an error. Writes stay in memory.
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class f {
    private static f instance;
    /** The tree's root, null when the seed could not be read. */
    final Map<String, Object> root;

    private f(Map<String, Object> root) {
        this.root = root;
    }

    public static synchronized f a() {
        if (instance == null) instance = new f(load(new File(System.getProperty("database.seed", "stubs/database.json"))));
        return instance;
    }

    /** A reference to the value at a '/'-separated path; as in the real database, '.', '#', '$', '[' and ']' are refused. */
    public d a(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) throw new IllegalArgumentException("Invalid database path: " + path);
        return new d(this, path.split("/"));
    }

    Object get(String[] keys) {
        Object node = root;
        for (String key : keys) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    void put(String[] keys, Object value) {
        if (root == null) return;
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) node.put(keys[i], child = new HashMap<String, Object>());
            node = (Map<String, Object>) child;
        }
        node.put(keys[keys.length - 1], value);
    }

    private static Map<String, Object> load(File seed) {
        try {
            return toMap(new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8")));
        } catch (Exception unreadable) {
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
