// The host's part of a short game: a stand-in server loads PRProtection.jar through its plugin.yml,
// Alice encloses land with four towers, Bob is refused until Alice adds him to her region.
import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.DynmapPlugin;

/**
 * Only the host side runs here; the plugin reacts through listeners and commands it registered
 * while being enabled, and its messages reach standard output.
 */
public class Demo {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        PluginManager plugins = server.getPluginManager();
        // Dynmap is enabled first, so it is already in the plugin manager's list while
        // PRProtection's onEnable runs.
        plugins.enablePlugin(new DynmapPlugin());
        // The path is relative to the working directory, and loading alone neither enables the
        // plugin nor registers its listeners.
        JavaPlugin prp = plugins.loadPlugin(new File("target/PRProtection.jar"));
        plugins.enablePlugin(prp);

        World world = server.getWorld("world");
        Player alice = server.join("Alice", new Location(world, 5, 65, 5));
        // Bob stands at (6, 6), inside the square the towers enclose, one block from Alice.
        Player bob = server.join("Bob", new Location(world, 6, 65, 6));
        // Four corners of a 10 by 10 square in x and z; the fifth entry repeats {0, 10}, so that
        // tower is rebuilt once and clicked twice below.
        int[][] corners = {{0, 0}, {10, 0}, {10, 10}, {0, 10}, {0, 10}};
        for (int[] c : corners) {
            // Each tower is one column: chiseled stone bricks at y 64, lapis at 65 and a redstone
            // torch on top at 66.
            world.setType(c[0], 64, c[1], Material.CHISELED_STONE_BRICKS);
            world.setType(c[0], 65, c[1], Material.LAPIS_BLOCK);
            world.setType(c[0], 66, c[1], Material.REDSTONE_TORCH);
        }
        // The stone sits inside the square at y 64, under where Alice stands, and is the block Bob
        // tries to break.
        world.setType(5, 64, 5, Material.STONE);

        System.out.println("-- Alice marks the towers with a blaze rod, the last one twice");
        for (int[] c : corners)
            plugins.callEvent(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.BLAZE_ROD), world.getBlockAt(c[0], 66, c[1])));

        System.out.println("-- Bob breaks the stone in Alice's region");
        breakBlock(plugins, bob, world.getBlockAt(5, 64, 5));
        System.out.println("-- Alice: /prp add Bob");
        server.dispatchCommand(alice, "prp add Bob");
        System.out.println("-- Bob breaks the stone again");
        breakBlock(plugins, bob, world.getBlockAt(5, 64, 5));

        System.out.println("-- Alice: /prp delete");
        server.dispatchCommand(alice, "prp delete");
        plugins.disablePlugin(prp);
    }

    /**
     * The event reaches every listener before the block changes, and the block turns to air only
     * if no listener cancelled it, which is the order a server follows.
     */
    static void breakBlock(PluginManager plugins, Player p, Block b) {
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        plugins.callEvent(e);
        if (!e.isCancelled())
            b.setType(Material.AIR);
        System.out.println(p.getName() + (e.isCancelled() ? " was refused; the block is still " : " broke it; the block is now ") + b.getType());
    }
}
