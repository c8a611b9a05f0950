// Stand-in for Minecraft: the sound events of the stand-in game.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final SoundEvents SOUND_EVENT = new SoundEvents();

    static {
        for (String path : List.of("music.game", "music.creative", "music.menu", "music.dragon", "music_disc.cat", "music_disc.13",
                "intentionally_empty")) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
            SOUND_EVENT.byId.put(id, new SoundEvent(id));
        }
    }

    public static final class SoundEvents {
        private final Map<Identifier, SoundEvent> byId = new HashMap<>();

        /** Null for an event that was never registered, though another of its id may be. */
        public Identifier getKey(SoundEvent event) {
            return byId.get(event.location()) == event ? event.location() : null;
        }

        public SoundEvent getValue(Identifier id) {
            return byId.get(id);
        }
    }
}
