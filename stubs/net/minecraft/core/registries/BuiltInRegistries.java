// Stand-in for Minecraft (not served here): the sound events of the stand-in game.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        for (String path : List.of("music.game", "music.creative", "music.menu", "music.dragon", "music_disc.cat",
                "music_disc.13", "intentionally_empty")) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
            SOUND_EVENT.register(id, new SoundEvent(id));
        }
    }

    private BuiltInRegistries() {
    }
}
