/*
 * Moves players between permission groups and edits their own prefix or suffix through
 * PermissionsEx. onEnable disables the plugin when PermissionsEx is not loaded. onCommand handles
 * the "pextras" command: it checks the argument count, then the subcommand, then a permission node
 * for that action, then reads and writes the user through PermissionsEx's static user lookup. Any
 * "{space}" token in a group name or piece becomes a real space, so those values can hold spaces.
 */
package net.alrovel.PEXtras;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class PEXtras extends JavaPlugin{
	public void onEnable(){
		final PluginManager PM = getServer().getPluginManager();
		if (PM.getPlugin("PermissionsEx") == null) {
			getLogger().severe("PermissionsEX not found! Disabling...");
			PM.disablePlugin(this);
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("pextras")){
			// Every subcommand needs at least four arguments. For remove this guarantees at least
			// one piece word, as in "prefix remove Bob x".
			if(args.length>=4){
				if(args[0].equalsIgnoreCase("upgrade")){
					if(args.length==4){
						if(sender.hasPermission("pextras.upgrade")){
							PermissionUser user = PermissionsEx.getUser(args[1]);
							// "{space}" lets group names that contain spaces pass as one argument;
							// for example "Senior{space}Mod" becomes "Senior Mod".
							String group1 = args[2].replace("{space}", " ");
							String group2 = args[3].replace("{space}", " ");
							
							// The user must already be in the required group. The new group is
							// added before the old one is removed.
							if(user.inGroup(group1)){
								user.addGroup(group2);
								user.removeGroup(group1);
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] "+args[1]+" has been upgraded!");
							} else {
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] "+args[1]+" is not in the specified required rank!");
							}
						} else {
							sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] You do not have permission for this!");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Invalid number of arguments!");
					}
				} else if(args[0].equalsIgnoreCase("prefix")||args[0].equalsIgnoreCase("suffix")){
					String changes = "";
					// This flag chooses which own value is read and which setter, permission node
					// and wording are used for the rest of the command.
					boolean prefix = args[0].equalsIgnoreCase("prefix");
					String toEdit = "";
					
					// For add, args[2] is the position (start or end), args[3] is the user, and
					// args[4] onward are the words of the piece.
					if(args[1].equalsIgnoreCase("add")){
						PermissionUser user = PermissionsEx.getUser(args[3]);
						
						if(prefix){
							toEdit=user.getOwnPrefix();
							if(!sender.hasPermission("pextras.prefix.add")){
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] You do not have permission to do this!");
								return true;
							}
						} else {
							toEdit=user.getOwnSuffix();
							if(!sender.hasPermission("pextras.suffix.add")){
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] You do not have permission to do this!");
								return true;
							}
						}
						// PermissionsEx gives null while the user has no own prefix or suffix
						if(toEdit==null) toEdit="";
						
						// Pieces start at index 4, so "prefix add start Bob" alone adds an empty
						// piece.
						for(int i=4;i<args.length;i++){
							changes+=args[i]+" ";
						}
						// strip the trailing space; nothing to strip when no piece was given
						if(!changes.isEmpty()){
							changes = changes.substring(0, changes.length() - 1);
						}
						changes = changes.replace("{space}", " ");
						
						// If the position is neither "start" nor "end", nothing is saved and the
						// sender gets no reply.
						if(args[2].equalsIgnoreCase("start")){
							String newString = changes+toEdit;
							if(prefix){
								user.setPrefix(newString, null);
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Piece added to the start of "+args[3]+"'s prefix!");
							} else {
								user.setSuffix(newString, null);
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Piece added to the start of "+args[3]+"'s suffix!");
							}
						} else if(args[2].equalsIgnoreCase("end")){
							String newString = toEdit+changes;
							if(prefix){
								user.setPrefix(newString, null);
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Piece added to the end of "+args[3]+"'s prefix!");
							} else {
								user.setSuffix(newString, null);
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Piece added to the end of "+args[3]+"'s suffix!");
							}
						}
					} else if(args[1].equalsIgnoreCase("remove")){
						// For remove, args[2] is the user and args[3] onward are the words of the
						// piece. There is no position argument.
						PermissionUser user = PermissionsEx.getUser(args[2]);
						
						if(prefix){
							toEdit=user.getOwnPrefix();
							if(!sender.hasPermission("pextras.prefix.remove")){
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] You do not have permission to do this!");
								return true;
							}
						} else {
							toEdit=user.getOwnSuffix();
							if(!sender.hasPermission("pextras.suffix.remove")){
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] You do not have permission to do this!");
								return true;
							}
						}
						if(toEdit==null) toEdit="";
						
						for(int i=3;i<args.length;i++){
							changes+=args[i]+" ";
						}
						// The length check guarantees at least one word here, so changes always
						// ends with a space that can be cut off. For example, "suffix remove Bob
						// a{space}b c" gives "a b c".
						changes = changes.substring(0, changes.length() - 1);
						changes = changes.replace("{space}", " ");
						
						if(toEdit.contains(changes)){
							// String.replace removes every occurrence, not only the first: an own
							// prefix "xAyA" with piece "A" becomes "xy".
							String newString = toEdit.replace(changes, "");
							if(prefix){
								user.setPrefix(newString, null);
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Piece of prefix removed from "+args[2]+"!");
							} else {
								user.setSuffix(newString, null);
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Piece of suffix removed from "+args[2]+"!");
							}
						} else {
							if(prefix){
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] "+args[2]+"'s prefix does not contain that!");
							} else {
								sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] "+args[2]+"'s suffix does not contain that!");
							}
						}
					} else {
						sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Invalid command!");
					}
				} else {
					sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Invalid command!");
				}
			} else {
				sender.sendMessage(ChatColor.DARK_AQUA+"[PEXtras] Invalid number of arguments!");
			}
		}
		
		// Returning true for every command, even invalid ones, stops Bukkit from printing the
		// command's usage text.
		return true;
	}
}
