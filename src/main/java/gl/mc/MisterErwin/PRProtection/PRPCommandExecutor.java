/*
 * Runs the plugin's command and its tab completion. onCommand picks a subcommand from the argument
 * count and the first word. Region subcommands find the region at the sender's position with
 * main.getRegionByBlock and check who owns it. They change the in-memory Region first and then
 * write the same change to the prp_players, prp_regions or prp_regionparts tables through main.db.
 * Tab completion offers subcommands, then online player names, depending on whether the sender
 * stands in a region they own and on permissions. It then filters the list by the last typed
 * argument.
 */
package gl.mc.MisterErwin.PRProtection;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class PRPCommandExecutor implements CommandExecutor, TabCompleter {

    /**
     * Supplies the region lookup, database connection, ignoring set, region map and map-marker
     * helper that the subcommands share.
     */
    private final Main main;

    public PRPCommandExecutor(Main main){
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // There is no return here, so control runs on through the checks below. None of them match
        // zero arguments, so it ends at the final return true.
        if(args.length == 0 && sender instanceof Player)
            main.showGUI(((Player)sender));

        if(args.length == 1 && args[0].equalsIgnoreCase("help")){
            sender.sendMessage(ChatColor.GRAY + "Place towers (redstone torch above a lapsi block above a chiseled strone bricks)  in straight lines.");
            sender.sendMessage(ChatColor.GRAY + "Connect the torches by clicking using a blaze rod and voila");
            return true;
        }

        // Acts as a toggle: remove reports whether the UUID was present, so a second call undoes
        // the first. Only operators who are players get here; others fall through without a reply.
        if(args.length == 1 && args[0].equalsIgnoreCase("ignore") && sender.isOp() && sender instanceof Player) {
            if (main.ignoring.remove(((Player)sender).getUniqueId()))
                sender.sendMessage(ChatColor.GRAY + "No longer ignoring regions");
            else {
                main.ignoring.add(((Player)sender).getUniqueId());
                sender.sendMessage(ChatColor.GRAY + "Now ignoring regions");
            }

            return true;
        }

        // The one-argument form only prints usage and then reaches the final return true.
        if(args.length == 1 && args[0].equalsIgnoreCase("add")){
            sender.sendMessage(ChatColor.GRAY + "Usage: /" + cmd.getName() + " add <playername>");
        }else if(args.length == 2 && args[0].equalsIgnoreCase("add")){
            Player otherP = Bukkit.getPlayer(args[1]);

            if(otherP == null){
                sender.sendMessage(ChatColor.RED + "Sorry, but that player could not be found!");
                return true;
            }

            Player p = (Player)sender;

            // The region is found from where the player stands, so every region subcommand acts on
            // the region the player is inside.
            Region r = main.getRegionByBlock(p.getLocation());
            if(r == null){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not a region!");
                return true;
            }

            if(!r.getOwner().equals(p.getUniqueId())){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not your region!");
                return true;
            }

            // Rejecting duplicates keeps a second copy out of the in-memory list and out of
            // prp_players, and hasPlayer/removePlayer then see one entry.
            if(r.hasPlayer(otherP.getUniqueId())){
                p.sendMessage(ChatColor.RED + "Sorry, but that player is already added!");
                return true;
            }

            // The in-memory list changes before the SQL runs. If executeUpdate throws, the region
            // keeps the player even though no row was written.
            r.addPlayer(otherP.getUniqueId());

            // Each row links one player UUID to one region ID (RID). The ID column is given NULL.
            String sql = "INSERT INTO `prp_players` (`ID`, `UUID`, `RID`) " +
                         "VALUES (NULL, '" + otherP.getUniqueId() + "', '" + r.getID() + "')";

            try {
                main.db.getConnection().createStatement().executeUpdate(sql);
                sender.sendMessage(ChatColor.GREEN + "Added " + args[1]);
            } catch (SQLException e) {
                sender.sendMessage(ChatColor.RED + "An error occured");
                e.printStackTrace();
            }
        }

        if(args.length == 1 && args[0].equalsIgnoreCase("rem")){
            sender.sendMessage(ChatColor.GRAY + "Usage: /" + cmd.getName() + " rem <playername>");
        }else if(args.length == 2 && args[0].equalsIgnoreCase("rem")){
            Player otherP = Bukkit.getPlayer(args[1]);

            if(otherP == null){
                sender.sendMessage(ChatColor.RED + "Sorry, but that player could not be found!");
                return true;
            }

            Player p = (Player)sender;

            Region r = main.getRegionByBlock(p.getLocation());
            if(r == null){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not a region!");
                return true;
            }

            if(!r.getOwner().equals(p.getUniqueId())){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not your region!");
                return true;
            }

            if(!r.hasPlayer(otherP.getUniqueId())){
                p.sendMessage(ChatColor.RED + "Sorry, but that player has no rights in this region!");
                return true;
            }

            r.removePlayer(otherP.getUniqueId());

            // Removes every row pairing this player with this region.
            String sql = "DELETE FROM  `prp_players` WHERE UUID = '" + otherP.getUniqueId() + "' AND RID = '" + r.getID() + "'";

            try {
                main.db.getConnection().createStatement().executeUpdate(sql);
                sender.sendMessage(ChatColor.GREEN + "Removed " + args[1]);
            } catch (SQLException e) {
                sender.sendMessage(ChatColor.RED + "An error occured");
                e.printStackTrace();
            }

            return true;
        }

        if(args.length == 1 && args[0].equalsIgnoreCase("transfer")){
            sender.sendMessage(ChatColor.GRAY + "Usage: /" + cmd.getName() + " transfer <playername>");
        }
        else if(args.length == 2 && args[0].equalsIgnoreCase("transfer")){
            Player otherP = Bukkit.getPlayer(args[1]);

            if(otherP == null){
                sender.sendMessage(ChatColor.RED + "Sorry, but that player could not be found!");
                return true;
            }

            Player p = (Player)sender;

            Region r = main.getRegionByBlock(p.getLocation());
            if(r == null){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not a region!");
                return true;
            }

            // Unlike add, rem and delete, an operator may transfer a region they do not own.
            if(!r.getOwner().equals(p.getUniqueId()) && !p.isOp()){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not your region!");
                return true;
            }

            // The old owner is not added to the players list. Afterwards isAllowedToBuild returns
            // false for them unless they were already listed or ALLOW_BUILD is set.
            r.setOwner(otherP.getUniqueId());

            String sql = "UPDATE `prp_regions` SET `owner` = '" + otherP.getUniqueId() + "' WHERE `ID`='" + r.getID() + "'";

            try {
                main.db.getConnection().createStatement().executeUpdate(sql);
                sender.sendMessage(ChatColor.GREEN + "Set owner to " + args[1]);
            } catch (SQLException e) {
                sender.sendMessage(ChatColor.RED + "An error occured");
                e.printStackTrace();
            }

            return true;
        }

        // Takes no player name and deletes the region the sender stands in.
        if(args.length == 1 && args[0].equalsIgnoreCase("delete")){
            Player p = (Player)sender;

            Region r = main.getRegionByBlock(p.getLocation());
            if(r == null){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not a region!");
                return true;
            }

            if(!r.getOwner().equals(p.getUniqueId())){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not your region!");
                return true;
            }

            try {
                // The region leaves main.regions before any SQL runs, so it is gone from memory
                // even if a delete below throws.
                main.regions.remove(r.getID());

                // One Statement runs all three deletes. The rows that point to the region through
                // RID go first, and the prp_regions row goes last.
                Statement s = main.db.getConnection().createStatement();

                String sql = "DELETE FROM `prp_players` WHERE RID = '" + r.getID() + "'";
                s.executeUpdate(sql);
                sql = "DELETE FROM `prp_regionparts` WHERE RID = '" + r.getID() + "'";
                s.executeUpdate(sql);
                sql = "DELETE FROM `prp_regions` WHERE ID = '" + r.getID() + "'";
                s.executeUpdate(sql);

                // Runs while the region still has its parts. destroy() then clears and nulls the
                // parts and owner, but getID() still works for the message below.
                main.dynmapHelper.deleteRegionMarker(r);
                r.destroy();

                sender.sendMessage(ChatColor.GOLD + "Deleted region " + r.getID());
            } catch (SQLException e) {
                sender.sendMessage(ChatColor.RED + "An error occured");
                e.printStackTrace();
            }
        }


        if(args.length == 2 && args[0].equalsIgnoreCase("flag")){
            Player p = (Player)sender;

            Region r = main.getRegionByBlock(p.getLocation());
            if(r == null){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not a region!");
                return true;
            }

            if(!r.getOwner().equals(p.getUniqueId())){
                p.sendMessage(ChatColor.RED + "Sorry, but this is not your region!");
                return true;
            }

            Region.REGION_FLAG flag = null;

            // Names must match exactly, including case and the F_ prefix. For example, "F_PVP"
            // selects PVP, while "pvp" or "PVP" gives "Flag not found!".
            if(args[1].equals("F_ALLOW_BUILD")){
                flag = Region.REGION_FLAG.ALLOW_BUILD;
            }else if(args[1].equals("F_PLAYER_ENTRY")){
                flag = Region.REGION_FLAG.PLAYER_ENTRY;
            }else if(args[1].equals("F_MOB_SPAWNING")){
                flag = Region.REGION_FLAG.MOB_SPAWNING;
            }else if(args[1].equals("F_PVP")){
                flag = Region.REGION_FLAG.PVP;
            }else if(args[1].equals("F_MOB_GRIEFING")){
                flag = Region.REGION_FLAG.MOB_GRIEFING;
            }else if(args[1].equals("F_LIQUID_FLOW")){
                flag = Region.REGION_FLAG.LIQUID_FLOW;
            }

            if(flag == null) {
                p.sendMessage(ChatColor.RED + "Flag not found!");
                return true;
            }

            // Toggles the flag: a set flag is cleared and a cleared one is set.
            if(r.getFlag(flag))
                r.removeFlag(flag);
            else
                r.addFlag(flag);

            try{
                Statement s = main.db.getConnection().createStatement();

                // Stores the whole bitmask as one number. For example, ALLOW_BUILD (ordinal 0)
                // plus PVP (ordinal 3) gives 1 + 8 = 9.
                String sql = "UPDATE `prp_regions` SET flags = '" + r.getFlags() + "' WHERE ID = '" + r.getID() + "'";
                s.executeUpdate(sql);

                sender.sendMessage(ChatColor.GOLD + "Updated flag");

            }catch (SQLException e){
                sender.sendMessage(ChatColor.RED + "An error occured");
                e.printStackTrace();
            }
        }

        // Every path that did not return earlier ends here, including unknown subcommands.
        // Returning true stops Bukkit from printing the command's usage text.
        return true;
    }

    /**
     * Candidates gather in ret. Only those that match the current prefix are copied to completions
     * and returned.
     */
    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String alias, String[] args) {
        List<String> ret = new ArrayList<>();
        List<String> completions = new ArrayList<>();

        Region r = null;
        // r stays null for non-players. Every later cast of the sender to Player sits behind an r
        // != null test.
        if(commandSender instanceof Player)
            r = main.getRegionByBlock(((Player) commandSender).getLocation());

        // Completing the first word: help is always offered, and the rest depends on the region
        // underfoot and on permissions.
        if(args.length == 1) {
            ret.add("help");

            if(r != null && r.getOwner().equals(((Player) commandSender).getUniqueId())) {
                ret.add("add");
                ret.add("rem");
            }

            // transfer is shown only inside a region. It appears either to the owner holding
            // prp.region.transfer or to anyone holding prp.region.transferOther.
            if (r != null && ((r.getOwner().equals(((Player)commandSender).getUniqueId()) && commandSender.hasPermission("prp.region.transfer")) || commandSender.hasPermission("prp.region.transferOther")) )
                ret.add("transfer");

            if(commandSender.hasPermission("prp.ignore"))
                ret.add("ignore");
        }

        // wenn in der region und region gehört spieler
        if(r != null &&
                r.getOwner().equals(((Player)commandSender).getUniqueId()) &&
                args.length == 2 &&
                (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("rem") || args[0].equalsIgnoreCase("transfer"))){
            // The owner's own name is skipped; the comparison is by reference to the sender
            // object.
            for (Player p : Bukkit.getOnlinePlayers())
                if(p != commandSender)
                    ret.add(p.getName());
        }

        // Non-owners with prp.region.transferOther get every online player, themselves included.
        if(args.length == 2 &&
                r != null && !r.getOwner().equals(((Player)commandSender).getUniqueId()) &&
                commandSender.hasPermission("prp.region.transferOther") &&
                args[0].equalsIgnoreCase("transfer")){
            for (Player p : Bukkit.getOnlinePlayers())
                ret.add(p.getName());
        }

        // Keeps the candidates that start with the last argument, ignoring case. For example, "ad"
        // keeps "add" and "rem" drops out. With no arguments, completions stays empty.
        if (args.length > 0)
            StringUtil.copyPartialMatches(args[args.length - 1], ret, completions);
        // Suggestions come back in alphabetical order.
        Collections.sort(completions);
        return completions;
    }
}
