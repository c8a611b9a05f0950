// Stand-in for Minecraft: a reference to a registry value.
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
    T value();
}
