/*
 * Runs the region protection plugin: on enable it reads the config, opens the MySQL database,
 * creates the three tables if needed and loads every region with its parts and members into the
 * in-memory regions map, keyed by database ID. It then registers the listeners and the prp
 * command, and draws a dynmap marker for each loaded region. At runtime the map is the source for
 * lookups such as getRegionByBlock, while createRegion writes the database first and then the map
 * and the marker. onDisable removes the markers and closes the database.
 */
package gl.mc.MisterErwin.PRProtection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    final Set<UUID> ignoring = new HashSet<>();
    final Map<UUID, Location[]> creators = new HashMap<>();
    /**
     * Keys are the AUTO_INCREMENT IDs of prp_regions, so a region's key, its Region ID and the RID
     * of its parts and members are the same number.
     */
    final Map<Integer, Region> regions = new HashMap<>();
    Material mat;
    String noperm;
    Database db;
    DynmapHelper dynmapHelper;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Material.valueOf throws IllegalArgumentException when the configured item names no
        // Material constant, which stops the plugin from enabling.
        mat = Material.valueOf(getConfig().getString("item"));
        noperm = ChatColor.RED + getConfig().getString("noperm");
        db = new Database(getConfig().getString("mysql.host"), getConfig().getInt("mysql.port"),
                getConfig().getString("mysql.database"), getConfig().getString("mysql.user"), getConfig().getString("mysql.password"));
        // createTables has to run first, because loadRegions selects from all three tables and a
        // missing table would make its query fail.
        try {
            createTables();
            loadRegions();
        } catch (SQLException e) {
            // Wrapping the SQLException lets the failure leave onEnable, which is declared without
            // checked exceptions.
            throw new IllegalStateException("Could not load the regions from MySQL", e);
        }

        getServer().getPluginManager().registerEvents(new CreateRegionListener(this), this);
        getServer().getPluginManager().registerEvents(new RegionListener(this), this);
        PRPCommandExecutor executor = new PRPCommandExecutor(this);
        getCommand("prp").setExecutor(executor);
        getCommand("prp").setTabCompleter(executor);

        // The helper is created only after loadRegions, so the loop below can draw a marker for
        // every stored region.
        dynmapHelper = new DynmapHelper();
        dynmapHelper.onEnable();
        for (Region r : regions.values())
            dynmapHelper.addRegionMarker(r, Bukkit.getWorld(r.getWorld()));
    }

    @Override
    public void onDisable() {
        dynmapHelper.onDisable();
        try {
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void createTables() throws SQLException {
        Statement s = db.getConnection().createStatement();
        s.executeUpdate("CREATE TABLE IF NOT EXISTS `prp_regions` (`ID` INT AUTO_INCREMENT PRIMARY KEY, "
                + "`owner` VARCHAR(36) NOT NULL, `world` VARCHAR(64) NOT NULL, `flags` INT NOT NULL DEFAULT 0)");
        s.executeUpdate("CREATE TABLE IF NOT EXISTS `prp_regionparts` (`ID` INT AUTO_INCREMENT PRIMARY KEY, "
                + "`RID` INT NOT NULL, `X1` INT NOT NULL, `X2` INT NOT NULL, `Z1` INT NOT NULL, `Z2` INT NOT NULL)");
        s.executeUpdate("CREATE TABLE IF NOT EXISTS `prp_players` (`ID` INT AUTO_INCREMENT PRIMARY KEY, "
                + "`UUID` VARCHAR(36) NOT NULL, `RID` INT NOT NULL)");
    }

    private void loadRegions() throws SQLException {
        Statement s = db.getConnection().createStatement();
        ResultSet rs = s.executeQuery("SELECT * FROM `prp_regions`");
        // Flags are stored as an INT column and narrowed to a short here; createRegion writes 0
        // for a new region.
        while (rs.next())
            regions.put(rs.getInt("ID"), new Region(rs.getInt("ID"), UUID.fromString(rs.getString("owner")), rs.getString("world"), (short) rs.getInt("flags")));

        rs = s.executeQuery("SELECT * FROM `prp_regionparts`");
        // Parts and members are attached by RID only after every region row is in the map. A row
        // whose RID names no region makes get return null, and the NullPointerException that
        // follows is not caught by onEnable.
        while (rs.next())
            regions.get(rs.getInt("RID")).addPart(new RegionPart(rs.getInt("X1"), rs.getInt("X2"), rs.getInt("Z1"), rs.getInt("Z2")));

        rs = s.executeQuery("SELECT * FROM `prp_players`");
        while (rs.next())
            regions.get(rs.getInt("RID")).addPlayer(UUID.fromString(rs.getString("UUID")));
    }

    /**
     * A linear scan over all regions, matched by world name and then by Region.contains; the first
     * hit wins. If regions overlap, which one is returned depends on HashMap iteration order.
     */
    Region getRegionByBlock(Location l) {
        for (Region r : regions.values())
            if (r.getWorld().equals(l.getWorld().getName()) && r.contains(l))
                return r;
        return null;
    }

    // A tower: redstone torch above a lapis block above chiseled stone bricks
    boolean checkTower(Block b) {
        // b is the torch block itself; the two blocks straight below it must be lapis and then
        // chiseled stone bricks.
        Block lapis = b.getRelative(BlockFace.DOWN);
        return b.getType() == Material.REDSTONE_TORCH && lapis.getType() == Material.LAPIS_BLOCK
                && lapis.getRelative(BlockFace.DOWN).getType() == Material.CHISELED_STONE_BRICKS;
    }

    /**
     * PartCreator splits the marks into rectangles, and the world of the first mark is used for
     * the whole region. The region row is inserted first, so its generated ID can be written as
     * the RID of each part row. For example, marks at the corners of 0..10 x 0..10 give one part,
     * stored as X1 0, X2 10, Z1 0, Z2 10.
     */
    void createRegion(Player p, Location[] marks) throws SQLException {
        List<RegionPart> parts = PartCreator.createParts(marks);
        World w = marks[0].getWorld();

        Statement s = db.getConnection().createStatement();
        s.executeUpdate("INSERT INTO `prp_regions` (`ID`, `owner`, `world`, `flags`) "
                + "VALUES (NULL, '" + p.getUniqueId() + "', '" + w.getName() + "', '0')", Statement.RETURN_GENERATED_KEYS);
        ResultSet keys = s.getGeneratedKeys();
        keys.next();
        // Column 1 of the generated keys is the new AUTO_INCREMENT ID.
        int id = keys.getInt(1);

        for (RegionPart rp : parts) {
            int[] l = rp.getLocs();
            s.executeUpdate("INSERT INTO `prp_regionparts` (`ID`, `RID`, `X1`, `X2`, `Z1`, `Z2`) "
                    + "VALUES (NULL, '" + id + "', '" + l[0] + "', '" + l[1] + "', '" + l[2] + "', '" + l[3] + "')");
        }

        // The map and the dynmap marker are updated only after every insert has succeeded. An
        // SQLException thrown earlier leaves this method before either is changed.
        Region r = new Region(id, p.getUniqueId(), w.getName(), parts, (short) 0);
        regions.put(id, r);
        dynmapHelper.addRegionMarker(r, w);
        p.sendMessage(ChatColor.GREEN + "Created region " + id);
    }

    // The region panel: its ID and flags, for its owner
    void showGUI(Player p, Region r) {
        // One line per REGION_FLAG, in enum order, each with the F_ prefix that /prp flag takes as
        // its argument.
        p.sendMessage(ChatColor.GOLD + "Region " + r.getID());
        for (Region.REGION_FLAG flag : Region.REGION_FLAG.values())
            p.sendMessage(ChatColor.GRAY + "F_" + flag.name() + ": " + (r.getFlag(flag) ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
        p.sendMessage(ChatColor.GRAY + "Toggle a flag with /prp flag <name>");
    }

    /**
     * Only the owner gets the panel. Members and other players get the same refusal message.
     */
    void showGUI(Player p) {
        Region r = getRegionByBlock(p.getLocation());
        if (r == null)
            p.sendMessage(ChatColor.RED + "Sorry, but this is not a region!");
        else if (!r.getOwner().equals(p.getUniqueId()))
            p.sendMessage(ChatColor.RED + "Sorry, but this is not your region!");
        else
            showGUI(p, r);
    }
}
