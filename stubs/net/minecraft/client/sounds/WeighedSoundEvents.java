// Stand-in for Minecraft: how many variants a sound event has in the game's sound
// list: none for intentionally_empty, three for every other event.
package net.minecraft.client.sounds;

public record WeighedSoundEvents(int variants) {
}
