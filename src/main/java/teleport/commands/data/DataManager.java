/*
 * Keeps homes, warps, back and death locations, and teleport requests with cooldowns in memory,
 * and mirrors each of the four sets to its own pretty-printed JSON file in one data directory. The
 * first getInstance(File) call builds the single instance, and its constructor loads all four
 * files. Later callers use getInstance() with no arguments, which throws until that first call has
 * run. Loading merges the parsed maps into the existing public holders instead of replacing them,
 * so references to homes, warps, backData or tpaData stay valid. Nothing is saved automatically:
 * callers must call saveAll or one of the per-set save methods, and each of these overwrites its
 * file from the current maps.
 */
package teleport.commands.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataManager {
    /**
     * Set by the first getInstance(File) call and never reset afterwards.
     */
    private static DataManager instance;
    private final File dataDir;
    /**
     * One Gson instance both reads and writes all four files. Pretty printing only changes the
     * layout of the written JSON.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * All four holders are final and start empty, so a missing or unreadable file leaves that set
     * empty rather than null. The load methods fill these objects in place.
     */
    public final HomeData homes = new HomeData();
    public final WarpData warps = new WarpData();
    public final BackData backData = new BackData();
    public final TpaData tpaData = new TpaData();
    
    private DataManager(File dataDir) {
        this.dataDir = dataDir;
        loadAll();
    }
    
    /**
     * The directory argument only counts on the first call. Later calls return the existing
     * instance and ignore it, even if they pass a different directory.
     */
    public static DataManager getInstance(File dataDir) {
        if (instance == null) {
            instance = new DataManager(dataDir);
        }
        return instance;
    }
    
    /**
     * Precondition: getInstance(File) must have run first, or this throws IllegalStateException.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DataManager not initialized!");
        }
        return instance;
    }
    
    /**
     * Each loader catches its own errors, so a broken homes.json does not stop warps, back data or
     * requests from loading.
     */
    private void loadAll() {
        loadHomes();
        loadWarps();
        loadBackData();
        loadTpaData();
    }
    
    private void loadHomes() {
        File file = new File(dataDir, "homes.json");
        // A missing file is not an error. The set stays empty and the file is created by the next
        // save.
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                // Malformed JSON, or a top level that is not a JSON object, is caught below like
                // an unreadable file, so only this set stays empty.
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Gson creates HomeData through its implicit no-arg constructor and fills fields
                // by name. A key absent from the file therefore keeps the empty map from the field
                // initializer.
                HomeData loaded = gson.fromJson(json, HomeData.class);
                if (loaded != null) {
                    // Loading only happens from the constructor, when these maps are still empty,
                    // so putAll here is effectively a copy of the file's contents.
                    this.homes.homes.putAll(loaded.homes);
                    this.homes.defaultHomes.putAll(loaded.defaultHomes);
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same pattern as loadHomes, reading warps.json into the global and personal warp maps
     * separately.
     */
    private void loadWarps() {
        File file = new File(dataDir, "warps.json");
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                WarpData loaded = gson.fromJson(json, WarpData.class);
                if (loaded != null) {
                    this.warps.globalWarps.putAll(loaded.globalWarps);
                    this.warps.personalWarps.putAll(loaded.personalWarps);
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same pattern, reading back_locations.json into the back and death location maps.
     */
    private void loadBackData() {
        File file = new File(dataDir, "back_locations.json");
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                BackData loaded = gson.fromJson(json, BackData.class);
                if (loaded != null) {
                    this.backData.backLocations.putAll(loaded.backLocations);
                    this.backData.deathLocations.putAll(loaded.deathLocations);
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same pattern for tpa_requests.json. Pending requests and cooldown values are restored
     * exactly as they were written, including each request's original timestamp.
     */
    private void loadTpaData() {
        File file = new File(dataDir, "tpa_requests.json");
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                TpaData loaded = gson.fromJson(json, TpaData.class);
                if (loaded != null) {
                    this.tpaData.requests.putAll(loaded.requests);
                    this.tpaData.cooldowns.putAll(loaded.cooldowns);
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes all four files in a fixed order. An IOException in one is printed and the remaining
     * files are still written.
     */
    public void saveAll() {
        saveHomes();
        saveWarps();
        saveBackData();
        saveTpaData();
    }
    
    public void saveHomes() {
        File file = new File(dataDir, "homes.json");
        // Creates the directory if needed. The result is ignored, so a failure shows up as an
        // IOException from FileWriter below.
        dataDir.mkdirs();
        // FileWriter truncates and rewrites the whole file using the platform default charset, the
        // same charset FileReader uses when loading.
        try (FileWriter writer = new FileWriter(file)) {
            // Serializes the public fields homes and defaultHomes, whose names are the keys
            // loadHomes reads back.
            gson.toJson(homes, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void saveWarps() {
        File file = new File(dataDir, "warps.json");
        dataDir.mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(warps, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void saveBackData() {
        File file = new File(dataDir, "back_locations.json");
        dataDir.mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(backData, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void saveTpaData() {
        File file = new File(dataDir, "tpa_requests.json");
        dataDir.mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(tpaData, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The outer key is the player UUID as a string and the inner key is the lower-cased home name.
     * Home.name keeps the casing the player typed, for display. defaultHomes maps the player UUID
     * to the lower-cased name set with /defaulthome.
     */
    public static class HomeData {
        public Map<String, Map<String, Home>> homes = new HashMap<>();
        public Map<String, String> defaultHomes = new HashMap<>();
        
        public static class Home {
            public double x, y, z;
            public float yaw, pitch;
            public String dimension;
            public String name;
            
            /**
             * Public no-arg constructor lets Gson create Home instances while reading.
             */
            public Home() {}
            
            public Home(double x, double y, double z, float yaw, float pitch, String dimension, String name) {
                this.x = x;
                this.y = y;
                this.z = z;
                this.yaw = yaw;
                this.pitch = pitch;
                this.dimension = dimension;
                this.name = name;
            }
        }
        
        /**
         * Keying by the lower-cased name means names that differ only in case share one slot:
         * saving "Base" and then "base" leaves a single entry, displayed as "base". home.name must
         * not be null.
         */
        public void setHome(UUID uuid, Home home) {
            homes.computeIfAbsent(uuid.toString(), k -> new HashMap<>())
                 .put(home.name.toLowerCase(), home);
        }
        
        /**
         * Lookup ignores case. Returns null when the player has no homes or no home under that
         * name.
         */
        public Home getHome(UUID uuid, String name) {
            Map<String, Home> userHomes = homes.get(uuid.toString());
            return userHomes != null ? userHomes.get(name.toLowerCase()) : null;
        }
        
        /**
         * Removing a player's last home leaves an empty inner map for them. defaultHomes is not
         * changed here.
         */
        public void removeHome(UUID uuid, String name) {
            Map<String, Home> userHomes = homes.get(uuid.toString());
            if (userHomes != null) {
                userHomes.remove(name.toLowerCase());
            }
        }
        
        public Map<String, Home> getHomes(UUID uuid) {
            // When the player has homes, this returns the live inner map, and changes to it go
            // straight into homes. When they have none, it returns a fresh empty map that is not
            // stored.
            return homes.getOrDefault(uuid.toString(), new HashMap<>());
        }
        
        /**
         * Example: renaming "base" to "Base" removes key "base", sets the display name to "Base"
         * and puts it back under "base", so only the shown casing changes. If newName's
         * lower-cased key already belongs to another home, that home is overwritten. defaultHomes
         * is not updated.
         */
        public void renameHome(UUID uuid, String oldName, String newName) {
            Map<String, Home> userHomes = homes.get(uuid.toString());
            if (userHomes != null) {
                Home home = userHomes.remove(oldName.toLowerCase());
                if (home != null) {
                    home.name = newName;
                    userHomes.put(newName.toLowerCase(), home);
                }
            }
        }
    }
    
    public static class WarpData {
        /**
         * Global warps are keyed by lower-cased name. Personal warps are keyed first by the
         * lower-cased owner string and then by the lower-cased warp name.
         */
        public Map<String, Warp> globalWarps = new HashMap<>();
        public Map<String, Map<String, Warp>> personalWarps = new HashMap<>();
        
        public static class Warp {
            public double x, y, z;
            public float yaw, pitch;
            public String dimension;
            public String name;
            public String owner;
            /**
             * Decides which map setWarp stores the warp in.
             */
            public boolean global;
            
            /**
             * Public no-arg constructor lets Gson create Warp instances while reading.
             */
            public Warp() {}
            
            public Warp(double x, double y, double z, float yaw, float pitch, 
                       String dimension, String name, String owner, boolean global) {
                this.x = x;
                this.y = y;
                this.z = z;
                this.yaw = yaw;
                this.pitch = pitch;
                this.dimension = dimension;
                this.name = name;
                this.owner = owner;
                this.global = global;
            }
        }
        
        /**
         * An existing warp under the same key is replaced. For a personal warp, owner must not be
         * null.
         */
        public void setWarp(Warp warp) {
            if (warp.global) {
                globalWarps.put(warp.name.toLowerCase(), warp);
            } else {
                personalWarps.computeIfAbsent(warp.owner.toLowerCase(), k -> new HashMap<>())
                            .put(warp.name.toLowerCase(), warp);
            }
        }
        
        /**
         * Global warps are checked first, so a global warp hides a personal warp with the same
         * name. playerName is only used when there is no global match.
         */
        public Warp getWarp(String name, String playerName) {
            name = name.toLowerCase();
            Warp global = globalWarps.get(name);
            if (global != null) return global;
            
            Map<String, Warp> personal = personalWarps.get(playerName.toLowerCase());
            return personal != null ? personal.get(name) : null;
        }
        
        /**
         * The global entry is removed whatever isOp is. Example: with "shop" stored globally and
         * for players A and B, an op call removes all three, while a non-op call by A removes the
         * global one and A's.
         */
        public void removeWarp(String name, String playerName, boolean isOp) {
            String lowerName = name.toLowerCase();
            globalWarps.remove(lowerName);
            if (!isOp) {
                Map<String, Warp> personal = personalWarps.get(playerName.toLowerCase());
                if (personal != null) {
                    personal.remove(lowerName);
                }
            } else {
                personalWarps.values().forEach(p -> p.remove(lowerName));
            }
        }
        
        /**
         * Only the warp that getWarp finds is removed from its own map, then re-added under the new
         * name. Its global flag and owner are kept, so it goes back into the same map.
         */
        public void renameWarp(String oldName, String newName, String playerName, boolean isOp) {
            Warp warp = getWarp(oldName, playerName);
            if (warp != null) {
                (warp.global ? globalWarps : personalWarps.get(playerName.toLowerCase()))
                        .remove(oldName.toLowerCase());
                // The new name is set before setWarp, so the new key comes from newName while the
                // owner and map stay the same.
                warp.name = newName;
                setWarp(warp);
            }
        }
        
        /**
         * Global entries are added after the personal ones, so on a name clash the global warp
         * wins here, as it does in getWarp.
         */
        public Map<String, Warp> getAllWarps(String playerName) {
            // The returned map is new, but the Warp objects in it are the stored ones, so editing
            // a Warp changes the saved data.
            Map<String, Warp> all = new HashMap<>();
            Map<String, Warp> personal = personalWarps.get(playerName.toLowerCase());
            if (personal != null) all.putAll(personal);
            all.putAll(globalWarps);
            return all;
        }
    }
    
    /**
     * Two independent maps sharing the Location shape. This class only holds them, and all keys
     * are chosen by callers.
     */
    public static class BackData {
        public Map<String, Location> backLocations = new HashMap<>();
        public Map<String, Location> deathLocations = new HashMap<>();
        
        public static class Location {
            public double x, y, z;
            public float yaw, pitch;
            public String dimension;
            
            /**
             * Public no-arg constructor lets Gson create Location instances while reading.
             */
            public Location() {}
            
            public Location(double x, double y, double z, float yaw, float pitch, String dimension) {
                this.x = x;
                this.y = y;
                this.z = z;
                this.yaw = yaw;
                this.pitch = pitch;
                this.dimension = dimension;
            }
        }
    }
    
    /**
     * Requests are keyed by "targetUUID:senderUUID". Cooldown values are longs whose keys and
     * meaning are set by callers.
     */
    public static class TpaData {
        public Map<String, TpaRequest> requests = new HashMap<>();
        public Map<String, Long> cooldowns = new HashMap<>();
        
        public static class TpaRequest {
            /**
             * Sender and target are stored as strings so they are written as plain JSON strings.
             * getSender and getTarget parse them back, and UUID.fromString throws
             * IllegalArgumentException on a malformed value.
             */
            public String sender;
            public String target;
            public Type type;
            public long timestamp;
            
            public enum Type { TPA, TP_HERE }
            
            /**
             * Gson uses this constructor, so a loaded request keeps the timestamp read from the
             * file rather than the load time.
             */
            public TpaRequest() {}
            
            public TpaRequest(UUID sender, UUID target, Type type) {
                this.sender = sender.toString();
                this.target = target.toString();
                this.type = type;
                // Wall-clock milliseconds at the moment the request object is built.
                this.timestamp = System.currentTimeMillis();
            }
            
            public UUID getSender() {
                return UUID.fromString(sender);
            }
            
            public UUID getTarget() {
                return UUID.fromString(target);
            }
        }
        
        public void addRequest(TpaRequest request) {
            // Putting the target first lets one target hold one pending request per sender. A
            // repeat request from the same sender to the same target replaces the earlier one.
            requests.put(request.target + ":" + request.sender, request);
        }
        
        /**
         * Arguments must follow the same target-then-sender order as addRequest. Swapping them
         * looks up the request going the other way.
         */
        public TpaRequest getRequest(UUID target, UUID sender) {
            return requests.get(target.toString() + ":" + sender.toString());
        }
        
        /**
         * Returns the removed request, or null if none was stored, so one call both checks and
         * consumes a request.
         */
        public TpaRequest removeRequest(UUID target, UUID sender) {
            return requests.remove(target.toString() + ":" + sender.toString());
        }
    }
}
