// Stand-in for Minecraft: plays sounds for a set time and prints what it does.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;

public final class SoundManager {
    private final Options options;
    private final int soundTicks;
    /** Each active sound with its variant and the ticks it has left. */
    private final Map<SoundInstance, int[]> active = new LinkedHashMap<>();
    private final List<SoundEventListener> listeners = new ArrayList<>();

    public SoundManager(Options options, int soundTicks) {
        this.options = options;
        this.soundTicks = soundTicks;
    }

    public void addListener(SoundEventListener listener) {
        listeners.add(listener);
    }

    /** An unregistered event, one with no variants, or a silent start that is not allowed does not play. */
    public void play(SoundInstance sound) {
        // A sound plays here only if its id is in BuiltInRegistries. The game looks the id up in
        // the sound manager's own list of loaded sounds.
        if (BuiltInRegistries.SOUND_EVENT.getValue(sound.getLocation()) == null) {
            return;
        }
        // Variant counts are fixed here, none for intentionally_empty and three for any other
        // event, unlike the game, which reads them from its sound list.
        WeighedSoundEvents events = new WeighedSoundEvents(sound.getLocation().path().equals("intentionally_empty") ? 0 : 3);
        boolean silent = sound.getVolume() * options.getSoundSourceVolume(sound.getSource()) <= 0.0F;
        if (events.variants() == 0 || silent && !sound.canStartSilent()) {
            return;
        }
        int variant = sound.getRandom().nextInt(events.variants());
        active.put(sound, new int[] {variant, soundTicks});
        System.out.println("sound started " + sound.getLocation() + " variant " + variant);
        float range = 16.0F * Math.max(1.0F, sound.getVolume());
        listeners.forEach(listener -> listener.onPlaySound(sound, events, range));
    }

    public boolean isActive(SoundInstance sound) {
        return active.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        if (active.remove(sound) != null) {
            System.out.println("sound stopped " + sound.getLocation());
        }
    }

    public void tick() {
        for (Iterator<Map.Entry<SoundInstance, int[]>> it = active.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, int[]> entry = it.next();
            if (entry.getKey() instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
            }
            if (--entry.getValue()[1] <= 0) {
                it.remove();
                System.out.println("sound ran out " + entry.getKey().getLocation());
            }
        }
    }

    public void printActive() {
        active.forEach((sound, state) -> System.out.printf(Locale.ROOT, "playing %s variant %d %s %.2f%n", sound.getLocation(), state[0],
                sound.getSource(), sound.getVolume()));
    }
}
