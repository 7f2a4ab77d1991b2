package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandSender: the console or a player who typed a command.
 */
public interface CommandSender{
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
