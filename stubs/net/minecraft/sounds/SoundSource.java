// Stand-in for Minecraft: the volume sliders a sound belongs to.
package net.minecraft.sounds;

public enum SoundSource {
    MUSIC,
    RECORDS
}
