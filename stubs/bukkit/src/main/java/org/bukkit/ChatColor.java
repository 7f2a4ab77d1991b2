package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: the colour that PEXtras uses, printed as Bukkit's colour code.
 */
public enum ChatColor{
    DARK_AQUA('3');

    private final char code;

    ChatColor(char code){
        this.code = code;
    }

    @Override
    public String toString(){
        return "\u00a7" + code;
    }
}
