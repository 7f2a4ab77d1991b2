package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's JavaPlugin, the base of a plug-in's main class. The stand-in server hands
 * each plug-in the server and its logger before it enables the plug-in.
 */
public abstract class JavaPlugin{
    private Server server;
    private Logger logger;

    public void init(Server server, Logger logger){
        this.server = server;
        this.logger = logger;
    }

    public Server getServer(){
        return server;
    }

    public Logger getLogger(){
        return logger;
    }

    public void onEnable(){
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        return false;
    }
}
