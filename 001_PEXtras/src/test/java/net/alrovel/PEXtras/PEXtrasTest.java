/*
 * Tests the PEXtras plug-in end to end. Each test feeds console lines to a new Server that has
 * loaded the plugin.yml files on the class path, then checks the captured output and the
 * PermissionsEx users. PermissionsEx.getUser reads the PermissionsEx instance enabled most
 * recently, so the users a test checks come from its latest run call, and each call starts with no
 * users.
 */
package net.alrovel.PEXtras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

class PEXtrasTest{

    /** Starts the stand-in server with the plug-ins on the class path, as its main does, and types the lines. */
    private static String run(boolean withPermissionsEx, String... lines) throws Exception{
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush and UTF-8 keep every line in the buffer and let the § colour codes come back
        // intact when the buffer is decoded.
        Server server = new Server(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        List<URL> pluginFiles = Collections.list(Server.class.getClassLoader().getResources("plugin.yml"));
        if(!withPermissionsEx){
            // PermissionsEx is dropped only if "permissionsex" appears in the resource's URL path,
            // so that folder or jar name must contain it.
            pluginFiles.removeIf(file -> file.getPath().contains("permissionsex"));
        }
        // load enables every listed plug-in before any line is run, so PEXtras has already looked
        // for PermissionsEx by the first command.
        server.load(pluginFiles);
        // Each argument becomes one input line, and run returns when the reader runs out of lines.
        server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void staysEnabledOnlyWithPermissionsEx() throws Exception{
        String out = run(true, "pextras");
        assertFalse(out.contains("PermissionsEX not found!"));
        assertTrue(out.contains("\u00a73[PEXtras] Invalid number of arguments!"));

        // Without PermissionsEx the plug-in is expected to disable itself, so the server refuses
        // the command and no "[PEXtras] Bob" reply is printed.
        out = run(false, "pextras upgrade Bob default vip");
        assertTrue(out.contains("PermissionsEX not found! Disabling..."));
        assertFalse(out.contains("[PEXtras] Bob"));
    }

    @Test
    void upgradeMovesUsersInTheRequiredGroupForTheConsoleAndOperators() throws Exception{
        // The repeat fails because Bob is already in vip, not default. Alice is not an operator,
        // so her request is refused.
        String out = run(true, "pextras upgrade Bob default vip", "pextras upgrade Bob default vip",
                "as Alice pextras upgrade Bob vip admin");
        assertTrue(out.contains("[PEXtras] Bob has been upgraded!"));
        assertTrue(out.contains("[PEXtras] Bob is not in the specified required rank!"));
        assertTrue(out.contains("Alice < \u00a73[PEXtras] You do not have permission for this!"));
        PermissionUser bob = PermissionsEx.getUser("Bob");
        assertTrue(bob.inGroup("vip"));
        assertFalse(bob.inGroup("default"));
        assertFalse(bob.inGroup("admin"));

        // This run enables a new PermissionsEx with no users, so Bob starts in default again and
        // must reach vip before Alice, now an operator, can move him to admin.
        run(true, "pextras upgrade Bob default vip", "op Alice", "as Alice pextras upgrade Bob vip admin");
        assertTrue(PermissionsEx.getUser("Bob").inGroup("admin"));
    }

    @Test
    void prefixAddPutsThePieceAtStartOrEnd() throws Exception{
        // Ann and Cid have no prefix, so adding at either end gives "X". Dan's "[VIP]" with "X" at
        // the start gives "X[VIP]", and Eve's gives "[VIP]X". Fay keeps a null prefix because
        // Alice is refused.
        run(true, "pextras prefix add start Ann X", "pextras prefix add end Cid X",
                "pextras prefix add start Dan [VIP]", "pextras prefix add start Dan X",
                "pextras prefix add end Eve [VIP]", "pextras prefix add end Eve X",
                "as Alice pextras prefix add start Fay X");
        assertEquals("X", PermissionsEx.getUser("Ann").getOwnPrefix());
        assertEquals("X", PermissionsEx.getUser("Cid").getOwnPrefix());
        assertEquals("X[VIP]", PermissionsEx.getUser("Dan").getOwnPrefix());
        assertEquals("[VIP]X", PermissionsEx.getUser("Eve").getOwnPrefix());
        assertNull(PermissionsEx.getUser("Fay").getOwnPrefix());
    }

    @Test
    void prefixRemoveTakesEveryOccurrence() throws Exception{
        // Removing every "[A]" from "[A]x[A]" leaves "x". "[X]" is not in Bob's prefix, and Tom
        // has no prefix at all, so both get the does-not-contain reply.
        String out = run(true, "pextras prefix add start Bob [A]x[A]", "pextras prefix remove Bob [A]",
                "pextras prefix remove Bob [X]", "pextras prefix remove Tom [X]");
        assertEquals("x", PermissionsEx.getUser("Bob").getOwnPrefix());
        assertTrue(out.contains("[PEXtras] Piece of prefix removed from Bob!"));
        assertTrue(out.contains("[PEXtras] Bob's prefix does not contain that!"));
        assertTrue(out.contains("[PEXtras] Tom's prefix does not contain that!"));
    }

    @Test
    void rejectsWrongArgumentsAndCommands() throws Exception{
        // "upgrade Bob default" is one argument short, while "nosuch a b c" has enough words but
        // names no subcommand.
        String out = run(true, "pextras upgrade Bob default", "pextras nosuch a b c");
        assertTrue(out.contains("[PEXtras] Invalid number of arguments!"));
        assertTrue(out.contains("[PEXtras] Invalid command!"));
    }
}
