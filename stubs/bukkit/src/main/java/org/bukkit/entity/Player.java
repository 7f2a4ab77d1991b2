package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: a command sender that is a player on the server.
 */
public interface Player extends CommandSender{
}
