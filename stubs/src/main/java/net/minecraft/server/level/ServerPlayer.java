package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelData;

/**
 * Stand-in for Minecraft's ServerPlayer: a connected player's place, facing and respawn point. Its
 * messages and teleports are handed to the server's chat and teleported hooks.
 */
public class ServerPlayer extends Player {
    public record RespawnConfig(LevelData.RespawnData respawnData) {
    }

    private final MinecraftServer server;
    private final GameProfile profile;
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private RespawnConfig respawnConfig;

    /**
     * The player starts on the level's world spawn.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this.server = server;
        this.level = level;
        this.profile = profile;
        BlockPos spawn = level.getRespawnData().pos();
        this.x = spawn.getX() + 0.5;
        this.y = spawn.getY();
        this.z = spawn.getZ() + 0.5;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    public ServerLevel level() {
        return level;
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

    public float getYRot() {
        return yaw;
    }

    public float getXRot() {
        return pitch;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig respawnConfig) {
        this.respawnConfig = respawnConfig;
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yaw, float pitch, boolean setCamera) {
        // Relatives and setCamera are ignored, so each coordinate is absolute, unlike Minecraft,
        // which adds the current position on each relative axis.
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        server.teleported.accept(this);
        return true;
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // Overlay is ignored; in Minecraft it shows the message above the hotbar rather than in
        // chat.
        server.chat.accept(profile.name(), message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }
}
