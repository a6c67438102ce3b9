package teleport.commands;

import example.ExampleServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;

import teleport.commands.config.Config;
import teleport.commands.data.DataManager;
import teleport.commands.teleport.RtpSearchManager;

/**
 * Starts the mod in the example server as Fabric would, in a working folder without config/, and
 * types lines there as its players.
 */
abstract class ServerTestBase {
    protected final List<String> out = new ArrayList<>();
    protected ExampleServer host;

    @BeforeEach
    void freshStart() throws Exception {
        // Every test starts without config/, so the mod writes its default settings.
        delete(new File("config"));
        start();
    }

    /**
     * A start in the same folder, with the mod's static state and Fabric's listeners as a new
     * process has them.
     */
    protected void start() throws Exception {
        // The static instances are dropped so nothing from the previous start is carried into this
        // one.
        for (Class<?> type : List.of(DataManager.class, Config.class)) {
            field(type, "instance").set(null, null);
        }
        // These static maps would otherwise outlive the stopped server.
        for (String name : List.of("ACTIVE", "LAST_RTP")) {
            ((Map<?, ?>) field(RtpSearchManager.class, name).get(null)).clear();
        }
        // Fabric keeps listeners in static events; without clearing, each start would add the
        // mod's handlers on top of the last start's.
        for (Event<?> event : List.of(CommandRegistrationCallback.EVENT, ServerTickEvents.END_SERVER_TICK,
                ServerLifecycleEvents.SERVER_STOPPING, ServerLivingEntityEvents.AFTER_DEATH)) {
            ((List<?>) field(Event.class, "listeners").get(event)).clear();
        }
        host = new ExampleServer(out::add);
    }

    protected void restart() throws Exception {
        host.stop();
        start();
    }

    /**
     * Runs the lines and returns what they printed.
     */
    protected List<String> run(String... lines) {
        out.clear();
        for (String line : lines) {
            host.run(line);
        }
        return new ArrayList<>(out);
    }

    /**
     * The last line that the lines printed.
     */
    protected String last(String... lines) {
        List<String> printed = run(lines);
        // Throws if the lines printed nothing.
        return printed.get(printed.size() - 1);
    }

    /**
     * What Tab offers, in any order.
     */
    protected Set<String> tab(String name, String typed) {
        // The reply reads "[A tab] a, b"; an empty offer gives the set {""}.
        return Set.of(last(name + " tab " + typed).substring(("[" + name + " tab] ").length()).split(", "));
    }

    protected ServerPlayer player(String name) {
        return host.server.getPlayerList().getPlayerByName(name);
    }

    /**
     * The player's level and x y z.
     */
    protected String at(String name) {
        ServerPlayer player = player(name);
        return player.level().dimension().identifier() + " " + player.getX() + " " + player.getY() + " " + player.getZ();
    }

    /**
     * Water on the top block of the centre column of each chunk within 20 blocks of 0, 0.
     */
    protected void floodChunkCentres() {
        // -24, -8, 8 and 24 are the centre columns of the chunks from -32 to 31; y 63 is the floor
        // under feet at 64.
        for (int x = -24; x <= 24; x += 16) {
            for (int z = -24; z <= 24; z += 16) {
                host.server.overworld().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.WATER.defaultBlockState());
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first since File.delete fails on a non-empty folder; a missing file is
        // passed over.
        file.delete();
    }
}
