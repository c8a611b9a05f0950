// Stand-in for Minecraft: a player on the server, with its connection.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.permissions.PermissionSet;

public record ServerPlayer(String name, Connection connection, PermissionSet permissions) {
    /** An offline server derives the id from the name. */
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
