// Stand-in for Minecraft (not served here): values by id, and the id of a registered value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public T register(Identifier id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** Null for a value that was never registered. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }
}
