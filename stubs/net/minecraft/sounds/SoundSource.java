// Stand-in for Minecraft (not served here): the volume sliders a sound belongs to.
package net.minecraft.sounds;

public enum SoundSource {
    MUSIC,
    RECORDS
}
