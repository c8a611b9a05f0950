// Stand-in for Minecraft: the permissions a command source holds.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(String permission);
}
