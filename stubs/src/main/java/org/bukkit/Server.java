// Stand-in for the Bukkit API: the server, holding worlds, players and plugins, and running command lines.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println("[Console] " + message.replaceAll("\u00a7.", ""));
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public Server() {
        // A second Server replaces the first here, where Bukkit refuses to set its server twice.
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // A world is loaded on first request
    public World getWorld(String name) {
        // An unknown name creates a new world, unlike Bukkit, which gives null.
        return worlds.computeIfAbsent(name, World::new);
    }

    /**
     * Only a whole name matches here, ignoring case; Bukkit's getPlayer also accepts the start of
     * an online player's name.
     */
    public Player getPlayer(String name) {
        for (Player p : players.values())
            if (p.getName().equalsIgnoreCase(name))
                return p;
        return null;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = players.get(id);
        return p != null ? p : () -> null;
    }

    public Player join(String name, Location location) {
        Player p = new Player(name, location);
        players.put(p.getUniqueId(), p);
        return p;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        for (JavaPlugin plugin : pluginManager.getPlugins())
            if (plugin.getCommand(name) != null)
                return plugin.getCommand(name);
        return null;
    }

    // A command line without its slash, as typed by the sender
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        return getPluginCommand(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
