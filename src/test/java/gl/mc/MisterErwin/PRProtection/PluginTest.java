/*
 * Drives the whole plugin through the test server, with real events, commands and a MySQL database
 * reached over the plugin's own connection. JUnit builds a new instance for each test, so every
 * test gets a fresh server, world, players and dynmap. start and stop drop the tables around each
 * test, and reload reenables the plugin so that it rebuilds its state from the database alone. The
 * helpers fire events and return them, and read the last chat line a player got, so tests can
 * check listener results and messages directly.
 */
package gl.mc.MisterErwin.PRProtection;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.dynmap.DynmapPlugin;
import org.dynmap.markers.AreaMarker;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The plugin as players meet it: the stand-in server loads the plugin from target/classes through its plugin.yml
class PluginTest {
    Server server = new Server();
    PluginManager plugins = server.getPluginManager();
    DynmapPlugin dynmap = new DynmapPlugin();
    World world = server.getWorld("world");
    /**
     * Alice's region in most tests covers 0..10 on x and z, so inside (5, 5) is in it and outside
     * (20, 20) is clear of it.
     */
    Location inside = new Location(world, 5, 65, 5), outside = new Location(world, 20, 65, 20);
    /**
     * Bob also starts inside the region, at (6, 6), which matters for the tests that use his
     * position.
     */
    Player alice = server.join("Alice", inside), bob = server.join("Bob", new Location(world, 6, 65, 6));

    @BeforeEach
    void start() throws Exception {
        plugins.enablePlugin(dynmap);
        enable();
        // The first enable creates any missing tables, so this DROP, which has no IF EXISTS,
        // cannot fail. reload then recreates the tables empty and clears the regions left in
        // memory by earlier runs.
        sql("DROP TABLE `prp_regions`, `prp_regionparts`, `prp_players`");
        reload();
    }

    @AfterEach
    void stop() throws Exception {
        // The tables are dropped before disabling because sql goes through main().db, which
        // onDisable closes.
        sql("DROP TABLE `prp_regions`, `prp_regionparts`, `prp_players`");
        plugins.disablePlugin(main());
    }

    void enable() throws Exception {
        // The plugin is loaded from the build output's plugin.yml, so the main classes must be
        // compiled before the tests run.
        plugins.enablePlugin(plugins.loadPlugin(new File("target/classes")));
    }

    void reload() throws Exception {
        // Used as a server restart: after it, whatever a test still sees must have come back from
        // MySQL.
        plugins.disablePlugin(main());
        enable();
    }

    Main main() {
        // Looked up on every call, so the helpers always reach the instance that the last enable
        // left registered.
        return (Main) plugins.getPlugin("PRProtection");
    }

    // The first column of each row, or nothing for an update
    List<String> sql(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        var s = main().db.getConnection().createStatement();
        // execute returns true only when the query produced a result set. Updates therefore give
        // an empty list, and a CONCAT_WS select gives one joined string per row.
        if (s.execute(query))
            for (ResultSet rs = s.getResultSet(); rs.next(); )
                rows.add(rs.getString(1));
        return rows;
    }

    <T extends Event> T call(T event) {
        // Returns the same event so the test can read isCancelled or blockList after the listeners
        // have run.
        plugins.callEvent(event);
        return event;
    }

    Block block(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    String told(Player p) {
        // Throws IndexOutOfBoundsException when the player has no messages, which is why
        // selectionRefusals checks isEmpty instead.
        return p.log.get(p.log.size() - 1);
    }

    void cmd(Player p, String line) {
        server.dispatchCommand(p, line);
    }

    boolean breaks(Player p, int x, int y, int z) {
        return !call(new BlockBreakEvent(block(x, y, z), p)).isCancelled();
    }

    void click(Player p, Material item, int x, int z) {
        // Clicks at y 66, the height of a tower's torch. A null item means an empty hand.
        call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, item == null ? null : new ItemStack(item), block(x, 66, z)));
    }

    // Builds a tower at each x, z and clicks its torch with the blaze rod
    void mark(Player p, int... xz) {
        for (int i = 0; i < xz.length; i += 2) {
            // The three layers, chiseled stone bricks at 64, lapis at 65 and the torch at 66, are
            // what Main.checkTower accepts.
            world.setType(xz[i], 64, xz[i + 1], Material.CHISELED_STONE_BRICKS);
            world.setType(xz[i], 65, xz[i + 1], Material.LAPIS_BLOCK);
            world.setType(xz[i], 66, xz[i + 1], Material.REDSTONE_TORCH);
            click(p, Material.BLAZE_ROD, xz[i], xz[i + 1]);
        }
    }

    // Alice's region 0..10 x 0..10, its last mark clicked twice
    void region() {
        // Four corners, then (0, 10) again. By the time this returns, "Created region 1" is
        // Alice's last message.
        mark(alice, 0, 0, 10, 0, 10, 10, 0, 10, 0, 10);
    }

    Set<AreaMarker> markers() {
        return dynmap.getMarkerAPI().getMarkerSet("prprotection.regions").getAreaMarkers();
    }

    @Test
    void createRegion() throws Exception {
        region();
        assertEquals("Created region 1", told(alice));
        // The region's ID is 1 because start recreated the tables, so AUTO_INCREMENT starts over.
        assertEquals(List.of(alice.getUniqueId() + " world 0"), sql("SELECT CONCAT_WS(' ', owner, world, flags) FROM prp_regions"));
        // The whole square is stored as a single part: RID 1, X1 0, X2 10, Z1 0, Z2 10.
        assertEquals(List.of("1 0 10 0 10"), sql("SELECT CONCAT_WS(' ', RID, X1, X2, Z1, Z2) FROM prp_regionparts"));
        assertFalse(breaks(bob, 5, 64, 5));
    }

    @Test
    void selectionRefusals() {
        // A lone torch with no lapis or chiseled stone below it is not a tower, so the click draws
        // no reply at all.
        world.setType(3, 66, 3, Material.REDSTONE_TORCH);
        click(alice, Material.BLAZE_ROD, 3, 3);
        assertTrue(alice.log.isEmpty());
        // (20, 5) shares neither x nor z with the previous mark (10, 0).
        mark(alice, 0, 0, 10, 0, 20, 5);
        assertEquals("Towers must be in a straight line!", told(alice));
        mark(alice, 0, 0);
        assertEquals("You have already added this mark!", told(alice));
        // A second click on (5, 5) asks to close the shape. The first mark (0, 0) shares neither x
        // nor z with (5, 5).
        mark(alice, 10, 10, 5, 10, 5, 5, 5, 5);
        assertEquals("Marks must be in a straight line (Can't find first mark)!", told(alice));
        alice.setSneaking(true);
        click(alice, Material.BLAZE_ROD, 5, 5);
        assertEquals("Removed your region selection", told(alice));
    }

    @Test
    void sneakingShowsSelection() {
        mark(alice, 0, 0, 10, 0);
        alice.setSneaking(true);
        call(new PlayerToggleSneakEvent(alice));
        // The expected particle is one block from (0, 0) toward (10, 0), centred in the block at x
        // + 0.5 and z + 0.5, and 0.2 above the torch height of 66.
        assertEquals("SPELL_WITCH at 1.5, 66.2, 0.5", alice.log.get(2));
    }

    @Test
    void outsidersCannotBuild() {
        region();
        assertFalse(breaks(bob, 5, 64, 5));
        assertEquals("You are not allowed to do that in this region!", told(bob));
        assertTrue(call(new BlockPlaceEvent(block(5, 65, 5), bob)).isCancelled());
        assertTrue(breaks(alice, 5, 64, 5));
        // (20, 64, 20) lies outside every region, so outsiders may still break blocks there.
        assertTrue(breaks(bob, 20, 64, 20));
    }

    @Test
    void outsidersCannotUseOrHurt() {
        region();
        // The chest block at (5, 64, 5) is inside the region.
        assertTrue(call(new InventoryOpenEvent(bob, new Inventory(new Container(block(5, 64, 5))))).isCancelled());
        // The double chest's location is the midpoint of its halves, (5.5, 64, 5), which is inside
        // the region.
        assertTrue(call(new InventoryOpenEvent(bob, new Inventory(new DoubleChest(block(5, 64, 5), block(6, 64, 5))))).isCancelled());
        assertTrue(call(new InventoryOpenEvent(bob, new Inventory(new Horse(inside)))).isCancelled());
        assertTrue(call(new InventoryOpenEvent(bob, new Inventory(new Minecart(inside)))).isCancelled());
        // The arrow is fired by Bob from outside, but it counts as his attack. The target at x and
        // z 10.5 floors to block 10, which is on the region's edge and so inside.
        assertTrue(call(new EntityDamageByEntityEvent(new Projectile(outside, bob), new Entity(new Location(world, 10.5, 65, 10.5)))).isCancelled());
        assertTrue(call(new VehicleDamageEvent(new Minecart(inside), bob)).isCancelled());
        // The minecart is destroyed by a projectile, and the destruction is charged to its
        // shooter, Bob.
        assertTrue(call(new VehicleDestroyEvent(new Minecart(inside), new Projectile(outside, bob))).isCancelled());
        // The owner may hurt entities in her own region.
        assertFalse(call(new EntityDamageByEntityEvent(alice, new Entity(inside))).isCancelled());
    }

    @Test
    void noPvpWhereEitherStandsInRegion() {
        region();
        // Both players stand inside the region, and the shot is fired from Bob's own spot.
        assertTrue(call(new EntityDamageByEntityEvent(new Projectile(bob.getLocation(), alice), bob)).isCancelled());
        bob.teleport(outside);
        assertTrue(call(new EntityDamageByEntityEvent(alice, bob)).isCancelled());
        // The projectile starts outside and Bob is outside, yet Alice stands inside at (5, 65, 5),
        // so the shooter's own position also counts.
        assertTrue(call(new EntityDamageByEntityEvent(new Projectile(outside, alice), bob)).isCancelled());
        cmd(alice, "prp flag F_PVP");
        // Once F_PVP is toggled on, the same attack goes through.
        assertFalse(call(new EntityDamageByEntityEvent(alice, bob)).isCancelled());
    }

    @Test
    void mobGriefingStoppedUnlessFlagged() {
        region();
        Location at = new Location(world, 5, 64, 5);
        // An explosion centred inside the region is cancelled as a whole.
        assertTrue(call(new EntityExplodeEvent(at, new ArrayList<>(List.of(block(5, 64, 5))))).isCancelled());
        assertTrue(call(new EntityChangeBlockEvent(block(5, 64, 5))).isCancelled());
        // An explosion from outside is not cancelled. Instead, only the block inside the region,
        // (5, 64, 5), is taken off its list.
        EntityExplodeEvent fromOutside = call(new EntityExplodeEvent(outside, new ArrayList<>(List.of(block(5, 64, 5), block(12, 64, 5)))));
        assertEquals(12, fromOutside.blockList().get(0).getX());
        assertEquals(1, fromOutside.blockList().size());

        cmd(alice, "prp flag F_MOB_GRIEFING");
        // With F_MOB_GRIEFING on, the explosion may break (5, 64, 5), but not (0, 65, 0), the
        // lapis of a corner tower.
        EntityExplodeEvent boom = call(new EntityExplodeEvent(at, new ArrayList<>(List.of(block(5, 64, 5), block(0, 65, 0)))));
        assertFalse(boom.isCancelled());
        assertEquals(5, boom.blockList().get(0).getX());
        assertEquals(1, boom.blockList().size());
        assertFalse(call(new EntityChangeBlockEvent(block(5, 64, 5))).isCancelled());
    }

    @Test
    void liquidKeptOutUnlessFlaggedAndNeverOntoTowers() {
        region();
        // Liquid flowing from x 11, outside, into x 10, the border column, is stopped. Flow that
        // stays inside the region is allowed.
        assertTrue(call(new BlockFromToEvent(block(11, 64, 5), block(10, 64, 5))).isCancelled());
        assertFalse(call(new BlockFromToEvent(block(5, 64, 5), block(6, 64, 5))).isCancelled());
        cmd(alice, "prp flag F_LIQUID_FLOW");
        assertFalse(call(new BlockFromToEvent(block(11, 64, 5), block(10, 64, 5))).isCancelled());
        // Even with F_LIQUID_FLOW on, liquid may not flow into (10, 64, 10), the chiseled stone
        // base of a corner tower.
        assertTrue(call(new BlockFromToEvent(block(11, 64, 10), block(10, 64, 10))).isCancelled());
    }

    @Test
    void pistonsCannotCrossBorderOrMoveTowers() {
        region();
        // The piston is outside and pushes blocks into the region.
        assertTrue(call(new BlockPistonExtendEvent(block(12, 64, 5), List.of(block(11, 64, 5), block(10, 64, 5)), BlockFace.WEST)).isCancelled());
        // The piston is inside and pulls a block in from outside.
        assertTrue(call(new BlockPistonRetractEvent(block(5, 64, 5), List.of(block(11, 64, 5)), BlockFace.WEST)).isCancelled());
        // The piston would lift the corner tower's base at (10, 64, 10).
        assertTrue(call(new BlockPistonExtendEvent(block(10, 63, 10), List.of(block(10, 64, 10)), BlockFace.UP)).isCancelled());
        assertFalse(call(new BlockPistonExtendEvent(block(5, 64, 5), List.of(block(6, 64, 5)), BlockFace.EAST)).isCancelled());
        // the last block pushed would cross the border, inward or outward
        assertTrue(call(new BlockPistonExtendEvent(block(13, 64, 5), List.of(block(12, 64, 5), block(11, 64, 5)), BlockFace.WEST)).isCancelled());
        // The block at 10 would be pushed out onto 11.
        assertTrue(call(new BlockPistonExtendEvent(block(8, 64, 5), List.of(block(9, 64, 5), block(10, 64, 5)), BlockFace.EAST)).isCancelled());
    }

    @Test
    void ownerCannotBreakCornerTower() {
        region();
        // (0, 65, 0) is the lapis of the corner tower, which not even the owner may break.
        assertFalse(breaks(alice, 0, 65, 0));
        assertEquals("Please destroy a region using /prp!", told(alice));
    }

    @Test
    void help() {
        cmd(bob, "prp help");
        assertEquals("Connect the torches by clicking using a blaze rod and voila", told(bob));
    }

    @Test
    void opIgnoresRegions() {
        region();
        cmd(bob, "prp ignore");
        // Bob is not op, so his ignore command changes nothing and he is still refused.
        assertFalse(breaks(bob, 5, 64, 5));
        bob.setOp(true);
        cmd(bob, "prp ignore");
        assertEquals("Now ignoring regions", told(bob));
        assertTrue(breaks(bob, 5, 64, 5));
        // The command toggles, so a second use turns ignoring off again.
        cmd(bob, "prp ignore");
        assertEquals("No longer ignoring regions", told(bob));
        assertFalse(breaks(bob, 5, 64, 5));
    }

    @Test
    void ownerAddsAndRemovesMembers() throws Exception {
        region();
        cmd(alice, "prp add Bob");
        assertEquals("Added Bob", told(alice));
        // Bob is stored as a member of region 1, which gives him build rights.
        assertEquals(List.of(bob.getUniqueId() + " 1"), sql("SELECT CONCAT_WS(' ', UUID, RID) FROM prp_players"));
        assertTrue(breaks(bob, 5, 64, 5));
        cmd(alice, "prp rem Bob");
        assertEquals("Removed Bob", told(alice));
        assertEquals(List.of(), sql("SELECT UUID FROM prp_players"));
        assertFalse(breaks(bob, 5, 64, 5));
    }

    @Test
    void transferHandsRegionOver() throws Exception {
        region();
        cmd(alice, "prp transfer Bob");
        assertEquals("Set owner to Bob", told(alice));
        assertEquals(List.of(bob.getUniqueId().toString()), sql("SELECT owner FROM prp_regions"));
        assertTrue(breaks(bob, 5, 64, 5));
        // The transfer does not make Alice a member, so she loses all rights in the region.
        assertFalse(breaks(alice, 5, 64, 5));
    }

    @Test
    void deleteRemovesRegion() throws Exception {
        region();
        cmd(alice, "prp add Bob");
        cmd(alice, "prp delete");
        assertEquals("Deleted region 1", told(alice));
        // The three counts add to 0, so the region's parts and its members are deleted along with
        // it.
        assertEquals(List.of("0"), sql("SELECT (SELECT COUNT(*) FROM prp_regions) + (SELECT COUNT(*) FROM prp_regionparts) + (SELECT COUNT(*) FROM prp_players)"));
        // A new player is used, because Bob had been a member, and the break succeeds now that the
        // region is gone.
        assertTrue(breaks(server.join("Carol", outside), 5, 64, 5));
        assertTrue(markers().isEmpty());
    }

    @Test
    void flagToggles() throws Exception {
        region();
        cmd(alice, "prp flag F_ALLOW_BUILD");
        assertEquals("Updated flag", told(alice));
        // F_ALLOW_BUILD is listed first in the panel's order, and toggling it on stores 1 in the
        // flags column.
        assertEquals(List.of("1"), sql("SELECT flags FROM prp_regions"));
        assertTrue(breaks(bob, 5, 64, 5));
    }

    @Test
    void commandRefusals() {
        region();
        cmd(bob, "prp");
        // Bob stands in Alice's region, but he is not its owner.
        assertEquals("Sorry, but this is not your region!", told(bob));
        cmd(bob, "prp add Alice");
        assertEquals("Sorry, but this is not your region!", told(bob));
        cmd(alice, "prp add Carol");
        // Carol has never joined this server.
        assertEquals("Sorry, but that player could not be found!", told(alice));
        cmd(alice, "prp flag F_NOTHING");
        assertEquals("Flag not found!", told(alice));
        bob.teleport(outside);
        cmd(bob, "prp flag F_PVP");
        assertEquals("Sorry, but this is not a region!", told(bob));
    }

    @Test
    void tabCompletion() {
        region();
        // The owner is offered add, help and rem, in that order.
        assertEquals(List.of("add", "help", "rem"), server.tabComplete(alice, "prp "));
        // Only Bob is offered as a name; the owner herself is not.
        assertEquals(List.of("Bob"), server.tabComplete(alice, "prp add "));
        bob.teleport(outside);
        // Outside any region, Bob is offered only help.
        assertEquals(List.of("help"), server.tabComplete(bob, "prp "));
    }

    @Test
    void regionPanel() {
        region();
        alice.log.clear();
        cmd(alice, "prp");
        List<String> panel = List.of("Region 1", "F_ALLOW_BUILD: off", "F_PLAYER_ENTRY: off", "F_MOB_SPAWNING: off", "F_PVP: off",
                "F_MOB_GRIEFING: off", "F_LIQUID_FLOW: off", "Toggle a flag with /prp flag <name>");
        assertEquals(panel, alice.log);
        alice.log.clear();
        // An empty-hand click on the corner torch at (0, 66, 0) opens the same panel as /prp.
        click(alice, null, 0, 0);
        assertEquals(panel, alice.log);
    }

    @Test
    void regionsSurviveRestart() throws Exception {
        region();
        cmd(alice, "prp add Bob");
        cmd(alice, "prp flag F_PVP");
        reload();
        // (10, 64, 5) is on the border. After the restart, Bob is still a member and Carol is
        // still refused there.
        assertTrue(breaks(bob, 10, 64, 5));
        assertFalse(breaks(server.join("Carol", outside), 10, 64, 5));
        cmd(alice, "prp");
        assertTrue(alice.log.contains("F_PVP: on"));
    }

    @Test
    void mapMarkers() throws Exception {
        region();
        AreaMarker m = markers().iterator().next();
        assertEquals("region_1", m.getMarkerID());
        assertEquals("Alice", m.label);
        assertEquals("world", m.world);
        // Corners are in hull order, counter-clockwise from (0, 0), as x, z pairs: (0, 0), (10,
        // 0), (10, 10), (0, 10).
        assertArrayEquals(new double[] {0, 10, 10, 0}, m.x);
        assertArrayEquals(new double[] {0, 0, 10, 10}, m.z);
        reload();
        // Reloading redraws the marker instead of adding a second one.
        assertEquals(1, markers().size());
        plugins.disablePlugin(main());
        assertNull(dynmap.getMarkerAPI().getMarkerSet("prprotection.regions"));
        // The plugin is enabled again so that stop can reach main().db and drop the tables.
        enable();
    }
}
