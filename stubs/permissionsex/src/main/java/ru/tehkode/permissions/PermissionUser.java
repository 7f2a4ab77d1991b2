package ru.tehkode.permissions;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for a PermissionsEx user: its groups and its own prefix and suffix. Each change is
 * written to the server log.
 */
public class PermissionUser{
    private final String name;
    private final Logger log;
    private final List<String> groups = new ArrayList<>(List.of("default"));
    private String prefix;
    private String suffix;

    public PermissionUser(String name, Logger log){
        this.name = name;
        this.log = log;
    }

    public boolean inGroup(String group){
        return groups.contains(group);
    }

    public void addGroup(String group){
        if(!groups.contains(group)){
            groups.add(group);
        }
        changed();
    }

    public void removeGroup(String group){
        groups.remove(group);
        changed();
    }

    /** Null while the user has no prefix of its own. */
    public String getOwnPrefix(){
        return prefix;
    }

    /** Null while the user has no suffix of its own. */
    public String getOwnSuffix(){
        return suffix;
    }

    /** A null world sets it in every world, the only kind kept here. */
    public void setPrefix(String prefix, String world){
        this.prefix = prefix;
        changed();
    }

    public void setSuffix(String suffix, String world){
        this.suffix = suffix;
        changed();
    }

    private void changed(){
        log.info(name + ": groups " + groups + ", prefix " + quoted(prefix) + ", suffix " + quoted(suffix));
    }

    private static String quoted(String text){
        return text == null ? "none" : "\"" + text + "\"";
    }
}
