/*
 * Loads each plug-in listed in a plugin.yml, enables them in the order found, then reads console
 * lines and hands each command to the enabled plug-in that declared it, writing all output to one
 * stream.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server running Bukkit. It loads and enables every plug-in whose
 * plugin.yml is on the class path, then runs console lines: "<command> [args...]" as the console,
 * "op <player>" to make a player an operator, "as <player> <command> [args...]" as that player.
 * The console and operators have every permission, other players none.
 */
public class Server{
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Set<JavaPlugin> enabled = new HashSet<>();
    private final Map<String, String> commands = new HashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final PrintStream out;

    private final PluginManager pluginManager = new PluginManager(){
        public JavaPlugin getPlugin(String name){
            return plugins.get(name);
        }

        public void disablePlugin(JavaPlugin plugin){
            // This only stops later commands from reaching the plug-in. Bukkit's disablePlugin
            // also calls the plug-in's onDisable.
            enabled.remove(plugin);
        }
    };

    private final CommandSender console = new CommandSender(){
        public void sendMessage(String message){
            out.println(message);
        }

        public boolean hasPermission(String permission){
            return true;
        }
    };

    private class OnlinePlayer implements Player{
        private final String name;

        OnlinePlayer(String name){
            this.name = name;
        }

        public void sendMessage(String message){
            out.println(name + " < " + message);
        }

        public boolean hasPermission(String permission){
            // The permission name is ignored here and the answer depends only on operator status.
            // Bukkit checks the named permission node.
            return operators.contains(name);
        }
    }

    public Server(PrintStream out){
        this.out = out;
    }

    public PluginManager getPluginManager(){
        return pluginManager;
    }

    /** Creates the main class of each plugin.yml, then enables them all. */
    @SuppressWarnings("unchecked")
    public void load(List<URL> pluginFiles) throws Exception{
        for(URL file : pluginFiles){
            Map<String, Object> description;
            try(InputStream in = file.openStream()){
                description = new Yaml().load(in);
            }
            String name = (String) description.get("name");
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, logger(name));
            plugins.put(name, plugin);
            Map<String, Object> declared = (Map<String, Object>) description.get("commands");
            if(declared != null){
                for(String command : declared.keySet()){
                    commands.put(command.toLowerCase(), name);
                }
            }
        }
        for(JavaPlugin plugin : plugins.values()){
            enabled.add(plugin);
            plugin.onEnable();
        }
        out.println("Server ready with " + plugins.keySet());
    }

    /** Runs console lines until the input ends. */
    public void run(BufferedReader in) throws IOException{
        for(String line = in.readLine(); line != null; line = in.readLine()){
            String[] words = line.trim().split(" ", 3);
            if(words[0].equals("op") && words.length == 2){
                operators.add(words[1]);
                out.println(words[1] + " is now an operator");
            }
            else if(words[0].equals("as") && words.length == 3){
                dispatch(new OnlinePlayer(words[1]), words[2]);
            }
            else if(!words[0].isEmpty()){
                dispatch(console, line.trim());
            }
        }
    }

    private void dispatch(CommandSender sender, String line){
        String[] words = line.split(" ");
        String owner = commands.get(words[0].toLowerCase());
        JavaPlugin plugin = plugins.get(owner);
        if(plugin == null){
            sender.sendMessage("Unknown command");
        }
        else if(!enabled.contains(plugin)){
            sender.sendMessage("Cannot run " + words[0] + ": the plug-in " + owner + " is disabled");
        }
        else{
            try{
                // The boolean from onCommand is ignored here. Bukkit sends the command's usage
                // text from plugin.yml when it returns false.
                plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
            catch(RuntimeException e){
                out.println("[SEVERE] [" + owner + "] " + line + ": " + e);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
        }
    }

    private Logger logger(String name){
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler(){
            public void publish(LogRecord record){
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            public void flush(){
            }

            public void close(){
            }
        });
        return logger;
    }

    public static void main(String[] args) throws Exception{
        Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.load(Collections.list(Server.class.getClassLoader().getResources("plugin.yml")));
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }
}
