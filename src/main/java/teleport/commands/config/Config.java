/*
 * Holds the mod's settings as a Gson-mapped tree of plain objects, read from a JSON file and
 * cached in a static instance. getInstance loads lazily on its first call. load writes a default
 * file when none exists. When the file cannot be read or parsed, it falls back to defaults without
 * rewriting the file. getCommandSettings maps a command name to its settings block.
 */
package teleport.commands.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Config {
    /**
     * A relative path, so it resolves against the process's working directory and getParentFile is
     * the config folder.
     */
    public static final String CONFIG_FILE = "config/teleport_commands.json";

    public GlobalConfig global = new GlobalConfig();
    public CommandConfig commands = new CommandConfig();

    private static Config instance;

    public static class GlobalConfig {
        public int global_cooldown_seconds = 0;
    }

    /**
     * JSON keys match these field names, so the file holds entries such as
     * commands.rtp.min_distance.
     */
    public static class CommandConfig {
        public CommandSettings worldspawn = new CommandSettings();
        public CommandSettings back = new CommandSettings();
        public CommandSettings home = new CommandSettings();
        public CommandSettings warp = new CommandSettings();
        public RtpSettings rtp = new RtpSettings();
        public WildSettings wild = new WildSettings();
        public CommandSettings spawn = new CommandSettings();
        public CommandSettings tpa = new CommandSettings();
    }

    public static class CommandSettings {
        public int teleport_delay_seconds = 0;
        public boolean default_safety_check = true;
    }

    /**
     * rtp and wild keep the base delay and safety fields and add a distance range; wild defaults
     * to 2000 to 10000 with safe_mode off, rtp to 1000 to 5000 with it on.
     */
    public static class RtpSettings extends CommandSettings {
        public int min_distance = 1000;
        public int max_distance = 5000;
        public boolean preload_chunks = true;
        public boolean safe_mode = true;
    }

    public static class WildSettings extends CommandSettings {
        public int min_distance = 2000;
        public int max_distance = 10000;
        public boolean preload_chunks = true;
        public boolean safe_mode = false;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static Config getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /**
     * Config and its nested classes have no-argument constructors with initializers, so Gson
     * starts from the defaults and any key missing from the file keeps its default value.
     */
    public static Config load() {
        File file = new File(CONFIG_FILE);
        if (!file.exists()) {
            Config config = new Config();
            try {
                file.getParentFile().mkdirs();
                String json = GSON.toJson(config);
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(json);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return config;
        }

        try (FileReader reader = new FileReader(file)) {
            // IllegalStateException covers a file whose top level is not an object, including an
            // empty file, which parses to JSON null.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return GSON.fromJson(json, Config.class);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            return new Config();
        }
    }

    /**
     * Writes the instance it is called on, which need not be the one cached by getInstance.
     */
    public void save() {
        File file = new File(CONFIG_FILE);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public CommandSettings getCommandSettings(String command) {
        // The name is lowercased first, so RTP and rtp give the same block. rtp and wild return
        // their subclasses, and callers must cast to reach the distance fields.
        return switch (command.toLowerCase()) {
            case "worldspawn" -> commands.worldspawn;
            case "back" -> commands.back;
            case "home" -> commands.home;
            case "warp" -> commands.warp;
            case "rtp" -> commands.rtp;
            case "wild" -> commands.wild;
            case "spawn" -> commands.spawn;
            case "tpa" -> commands.tpa;
            // Unknown names get a fresh default block that is not stored, so changes made to it
            // are lost.
            default -> new CommandSettings();
        };
    }
}
