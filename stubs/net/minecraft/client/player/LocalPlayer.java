// Stand-in for Minecraft: the client's own player, reduced to its position.
package net.minecraft.client.player;

public final class LocalPlayer {
    private double x;
    private double y;
    private double z;

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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
}
