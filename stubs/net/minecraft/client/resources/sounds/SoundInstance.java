// Stand-in for Minecraft (not served here): one playing of a sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    Identifier getLocation();

    SoundSource getSource();

    RandomSource getRandom();

    float getVolume();

    boolean isRelative();

    double getX();

    double getY();

    double getZ();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
