// Stand-in for Minecraft: one playing of a sound. An abstract class here, where the game has an
// interface, so that the stand-in's own sounds need no class of their own.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;
    protected double x;
    protected double y;
    protected double z;

    protected SoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.location();
        this.source = source;
        this.random = random;
    }

    /** A plain sound of the stand-in game's own: a record, or the game's music. */
    public static SoundInstance of(SoundEvent event, SoundSource source, float volume, boolean relative, double x, double y, double z) {
        SoundInstance sound = new SoundInstance(event, source, RandomSource.create(System.nanoTime())) {
        };
        sound.volume = volume;
        sound.relative = relative;
        sound.x = x;
        sound.y = y;
        sound.z = z;
        return sound;
    }

    public Identifier getLocation() {
        return location;
    }

    public SoundSource getSource() {
        return source;
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isRelative() {
        return relative;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public boolean canStartSilent() {
        return false;
    }

    public enum Attenuation {
        NONE,
        LINEAR
    }
}
