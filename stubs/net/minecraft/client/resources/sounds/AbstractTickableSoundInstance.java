// Stand-in for Minecraft (not served here): a sound that the sound manager ticks while it plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;
    protected double x;
    protected double y;
    protected double z;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.location();
        this.source = source;
        this.random = random;
    }

    public abstract void tick();

    /** A plain sound of the stand-in game's own: a record, or the game's music. */
    public static AbstractTickableSoundInstance of(SoundEvent event, SoundSource source, float volume, boolean relative, double x,
            double y, double z) {
        AbstractTickableSoundInstance sound = new AbstractTickableSoundInstance(event, source, RandomSource.create(System.nanoTime())) {
            @Override
            public void tick() {
            }
        };
        sound.volume = volume;
        sound.relative = relative;
        sound.x = x;
        sound.y = y;
        sound.z = z;
        return sound;
    }

    @Override
    public Identifier getLocation() {
        return location;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
