/*
 * Tests more PEXtras behaviour using the same harness, always with PermissionsEx loaded. It covers
 * the {space} token in group names and pieces, pieces typed as several words, the suffix commands,
 * and permission checks for adding and removing. Each run call enables a new PermissionsEx, so no
 * test sees users from another.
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
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

class PEXtrasTest{

	/** Starts the stand-in server with the plug-ins on the class path, as its main does, and types the lines. */
	private static String run(String... lines) throws Exception{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Server server = new Server(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		server.load(Collections.list(Server.class.getClassLoader().getResources("plugin.yml")));
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return bytes.toString(StandardCharsets.UTF_8);
	}

	@Test
	void upgradeTakesGroupNamesWithSpaces() throws Exception{
		// "Gold{space}Member" is expected to name the group "Gold Member". "pextras upgrade Bob a
		// b c" passes five arguments, one more than upgrade takes, and gets the argument error.
		String out = run("pextras upgrade Bob default Gold{space}Member", "as Alice pextras upgrade Bob Gold{space}Member vip",
				"pextras upgrade Bob a b c");
		assertTrue(out.contains("\u00a73[PEXtras] Bob has been upgraded!"));
		assertTrue(out.contains("Alice < \u00a73[PEXtras] You do not have permission for this!"));
		assertTrue(out.contains("[PEXtras] Invalid number of arguments!"));
		PermissionUser bob = PermissionsEx.getUser("Bob");
		assertTrue(bob.inGroup("Gold Member"));
		assertFalse(bob.inGroup("default"));
		assertFalse(bob.inGroup("vip"));
	}

	@Test
	void prefixAddJoinsTheWordsOfThePiece() throws Exception{
		// The server splits commands on single spaces, so "[VIP] &a" arrives as two words that are
		// expected to be joined with one space. "Hi{space}" ends in a space, so adding it before
		// "X" gives "Hi X".
		String out = run("pextras prefix add end Bob [VIP] &a", "pextras prefix add start Ann X", "pextras prefix add start Ann Hi{space}");
		assertTrue(out.contains("[PEXtras] Piece added to the end of Bob's prefix!"));
		assertEquals("[VIP] &a", PermissionsEx.getUser("Bob").getOwnPrefix());
		assertEquals("Hi X", PermissionsEx.getUser("Ann").getOwnPrefix());
	}

	@Test
	void suffixAddAndRemove() throws Exception{
		// Bob's suffix goes "&f!", then "!&f!" once "!" is added at the start. Removing every "!"
		// leaves "&f".
		String out = run("pextras suffix add end Bob &f!", "pextras suffix add start Bob !", "pextras suffix remove Bob !",
				"pextras suffix remove Tom x");
		assertEquals("&f", PermissionsEx.getUser("Bob").getOwnSuffix());
		assertTrue(out.contains("[PEXtras] Piece of suffix removed from Bob!"));
		assertTrue(out.contains("[PEXtras] Tom's suffix does not contain that!"));
	}

	@Test
	void prefixRemoveTakesEveryOccurrence() throws Exception{
		String out = run("pextras prefix add end Bob [A]x[A]", "pextras prefix remove Bob [A]", "pextras prefix remove Tom x");
		assertEquals("x", PermissionsEx.getUser("Bob").getOwnPrefix());
		assertTrue(out.contains("[PEXtras] Tom's prefix does not contain that!"));
	}

	@Test
	void addAndRemoveNeedTheirPermissions() throws Exception{
		String out = run("pextras prefix add end Bob [VIP]", "as Alice pextras prefix remove Bob [VIP]",
				"as Alice pextras suffix add end Bob x", "op Alice", "as Alice pextras prefix add end Bob &a");
		// Splitting with limit -1 keeps the last piece, so the length minus one counts the
		// refusals. Only the two commands sent before "op Alice" are refused, and the suffix stays
		// null.
		assertEquals(2, out.split("Alice < \u00a73\\[PEXtras\\] You do not have permission to do this!", -1).length - 1);
		assertEquals("[VIP]&a", PermissionsEx.getUser("Bob").getOwnPrefix());
		assertNull(PermissionsEx.getUser("Bob").getOwnSuffix());
	}

	@Test
	void rejectsWrongArgumentsAndCommands() throws Exception{
		// "upgrade Bob" is too short. "prefix edit" and "nosuch" are each expected to give one
		// invalid-command reply, so there are two.
		String out = run("pextras upgrade Bob", "pextras prefix edit Bob x", "pextras nosuch a b c");
		assertTrue(out.contains("[PEXtras] Invalid number of arguments!"));
		assertEquals(2, out.split("\\[PEXtras\\] Invalid command!", -1).length - 1);
	}
}
