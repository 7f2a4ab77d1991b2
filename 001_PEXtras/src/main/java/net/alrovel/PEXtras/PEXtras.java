/*
 * Handles the /pextras command, which moves a player from one PermissionsEx group to another or
 * edits the player's own prefix by cutting out a piece or adding text at its start or end.
 * onEnable first checks that PermissionsEx is loaded and disables this plugin if it is not.
 * onCommand branches on the argument count (4 or 5) and then on the first word. Each change goes
 * through a PermissionUser looked up by name and is followed by a DARK_AQUA "[PEXtras]" reply.
 * Player senders need pextras.admin, while other senders such as the console run the same steps
 * without that check.
 */
package net.alrovel.PEXtras;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Holds no fields, so each command call works only from its arguments and the PermissionsEx user
 * data.
 */
public class PEXtras extends JavaPlugin{

    @Override
    public void onEnable(){
        PluginManager PM = this.getServer().getPluginManager();
        // The lookup is by plugin name. Disabling here means Bukkit will not route /pextras to
        // this plugin, so the PermissionsEx.getUser calls below never run without PermissionsEx
        // present.
        if(PM.getPlugin("PermissionsEx") == null){
            this.getLogger().severe("PermissionsEX not found! Disabling...");
            PM.disablePlugin(this);
        }
    }
    
    /**
     * Always returns true, so Bukkit never falls back to the plugin.yml usage text, even for
     * invalid input; every error is reported through sendMessage instead.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        if(cmd.getName().equalsIgnoreCase("pextras")){
            // Four arguments cover "upgrade <player> <fromGroup> <toGroup>" and "prefix remove
            // <player> <text>".
            if(args.length == 4){
                if(args[0].equalsIgnoreCase("upgrade")){
                    if(sender instanceof Player){
                        if((sender.hasPermission("pextras.admin"))){
                            PermissionUser user = PermissionsEx.getUser(args[1]);
                            boolean isInGroup = user.inGroup(args[2]);
                            // The upgrade runs only when the player is already in the required
                            // group. For example, "upgrade Steve member vip" works only if Steve
                            // is in member; he is then added to vip and removed from member.
                            if(isInGroup){
                                user.addGroup(args[3]);
                                user.removeGroup(args[2]);
                                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] " + args[1] + " has been upgraded!");
                            }
                            else{
                                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] " + args[1] + " is not in the specified required rank!");
                            }
                        }
                        else{
                            sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] You do not have permission for this!");
                        }
                    }
                    else{
                        // Same upgrade steps as the player branch above, reached by any sender
                        // that is not a Player, with no permission check.
                        PermissionUser user = PermissionsEx.getUser(args[1]);
                        boolean isInGroup = user.inGroup(args[2]);
                        if(isInGroup){
                            user.addGroup(args[3]);
                            user.removeGroup(args[2]);
                            sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] " + args[1] + " has been upgraded!");
                        }
                        else{
                            sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] " + args[1] + " is not in the specified required rank!");
                        }
                    }
                }
                else if(args[0].equalsIgnoreCase("prefix")){
                    if(sender instanceof Player){
                        // Permission and the "remove" keyword are tested in one condition, so a
                        // player failing either gets no reply at all.
                        if((sender.hasPermission("pextras.admin")) && (args[1].equalsIgnoreCase("remove"))){
                            PermissionUser user = PermissionsEx.getUser(args[2]);
                            String prefix = user.getOwnPrefix();
                            // The null check covers users with no prefix of their own. Because
                            // contains and replace are case-sensitive, the piece must match
                            // exactly. replace drops every occurrence, so removing "[VIP]" from
                            // "[VIP][VIP]Steve" leaves "Steve".
                            if(prefix != null && prefix.contains(args[3])){
                                String newPrefix = prefix.replace(args[3], "");
                                // The new prefix is written with a null second argument, the same
                                // as every other setPrefix call in this method.
                                user.setPrefix(newPrefix, null);
                                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Piece of prefix removed from " + args[2] + "!");
                            }
                            else{
                                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] " + args[2] + "'s prefix does not contain that!");
                            }
                        }
                    }
                    else{
                        // Console form of prefix remove; a second word other than "remove" falls
                        // through with no reply.
                        if(args[1].equalsIgnoreCase("remove")){
                            PermissionUser user = PermissionsEx.getUser(args[2]);
                            String prefix = user.getOwnPrefix();
                            if(prefix != null && prefix.contains(args[3])){
                                String newPrefix = prefix.replace(args[3], "");
                                user.setPrefix(newPrefix, null);
                                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Piece of prefix removed from " + args[2] + "!");
                            }
                            else{
                                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] " + args[2] + "'s prefix does not contain that!");
                            }
                        }
                    }
                }
                else{
                    sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Invalid command!");
                }
            }
            else if(args.length == 5){
                if(args[0].equalsIgnoreCase("prefix")){
                    if(sender instanceof Player){
                        if((sender.hasPermission("pextras.admin"))){
                            if(args[1].equalsIgnoreCase("add")){
                                if(args[2].equalsIgnoreCase("start")){
                                    PermissionUser user = PermissionsEx.getUser(args[3]);
                                    String prefix = user.getOwnPrefix();
                                    // When the user has no prefix, string concatenation turns the
                                    // null into the text "null". For example, "[Mod]" with no
                                    // prefix gives "[Mod]null".
                                    String newPrefix = args[4] + prefix;
                                    // Stripping "null" turns "[Mod]null" back into "[Mod]", which
                                    // becomes the whole new prefix.
                                    newPrefix = newPrefix.replace("null", "");
                                    user.setPrefix(newPrefix, null);
                                    sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Piece added to the start of " + args[3] + "'s prefix!");
                                }
                                else if(args[2].equalsIgnoreCase("end")){
                                    PermissionUser user = PermissionsEx.getUser(args[3]);
                                    String prefix = user.getOwnPrefix();
                                    String newPrefix = prefix + args[4];
                                    // Same "null" stripping as for the start case. For example, no
                                    // prefix plus "[VIP]" gives "null[VIP]" and then "[VIP]".
                                    newPrefix = newPrefix.replace("null", "");
                                    user.setPrefix(newPrefix, null);
                                    sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Piece added to the end of " + args[3] + "'s prefix!");
                                }
                            }
                            else{
                                // Reached when the second word is not "add"; a player who uses
                                // "add" with a position other than start or end gets no reply.
                                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Invalid command!");
                            }
                        }
                        else{
                            sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] You do not have permission to do this!");
                        }
                    }
                    else if(args[1].equalsIgnoreCase("add")){
                        if(args[2].equalsIgnoreCase("start")){
                            PermissionUser user = PermissionsEx.getUser(args[3]);
                            String prefix = user.getOwnPrefix();
                            // Same start-of-prefix building and "null" stripping as the player
                            // branch above.
                            String newPrefix = args[4] + prefix;
                            newPrefix = newPrefix.replace("null", "");
                            user.setPrefix(newPrefix, null);
                            sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Piece added to the start of " + args[3] + "'s prefix!");
                        }
                        else if(args[2].equalsIgnoreCase("end")){
                            PermissionUser user = PermissionsEx.getUser(args[3]);
                            String prefix = user.getOwnPrefix();
                            String newPrefix = prefix + args[4];
                            newPrefix = newPrefix.replace("null", "");
                            user.setPrefix(newPrefix, null);
                            sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Piece added to the end of " + args[3] + "'s prefix!");
                        }
                        else{
                            sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Invalid command!");
                        }
                    }
                }
                else{
                    sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Invalid command!");
                }
            }
            else{
                // Any other count, including zero arguments, lands here.
                sender.sendMessage(ChatColor.DARK_AQUA + "[PEXtras] Invalid number of arguments!");
            }
        }
        // Also reached for command names other than pextras, which this method leaves untouched.
        return true;
    }
}
