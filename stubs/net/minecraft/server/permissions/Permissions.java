// Stand-in for Minecraft: the permissions that commands ask for.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final String COMMANDS_MODERATOR = "commands.moderator";
}
