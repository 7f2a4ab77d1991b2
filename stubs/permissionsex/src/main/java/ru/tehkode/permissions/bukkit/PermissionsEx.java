package ru.tehkode.permissions.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;

/**
 * Stand-in for the PermissionsEx plug-in: keeps its users in memory for the run.
 */
public class PermissionsEx extends JavaPlugin{
    private static PermissionsEx enabled;
    private final Map<String, PermissionUser> users = new HashMap<>();

    @Override
    public void onEnable(){
        enabled = this;
    }

    /** The same user for a name every time, created on first use. */
    public static PermissionUser getUser(String name){
        return enabled.users.computeIfAbsent(name, user -> new PermissionUser(user, enabled.getLogger()));
    }
}
