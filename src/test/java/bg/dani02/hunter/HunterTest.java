/*
 * Plays console lines through a ConsoleServer that loads the plugin named in plugin.yml, then
 * checks the printed messages and the stub economy's balances. Every test starts with alice, bob
 * and carol at zero, with alice alone holding the Hunter permissions and 50000 in funds.
 * assertSent matches a text on a line tagged with its recipient.
 */
package bg.dani02.hunter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.earth2me.essentials.api.Economy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ConsoleServer;

class HunterTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ConsoleServer server;

	@BeforeEach
	void start() throws Exception {
		for (String name : new String[] {"alice", "bob", "carol"}) {
			// Economy keeps balances in a static map that outlives each test, so they are zeroed
			// first; subtracting the whole balance never trips the no-loan check.
			Economy.subtract(name, Economy.getMoney(name));
		}
		// Set before the server exists, so everything it prints lands in this test's buffer.
		System.setOut(new PrintStream(out, true));
		server = new ConsoleServer();
		play("join alice Hunter.Add Hunter.List Hunter.Remove", "join bob", "join carol", "give alice 50000");
	}

	private void play(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
	}

	private void assertSent(String name, String text) {
		// (?s) lets .* cross lines, [^\n]* keeps the text on the same line as the [name] tag, and
		// \Q…\E makes $ and other symbols literal.
		assertTrue(out.toString().matches("(?s).*\\[" + name + "\\][^\n]*\\Q" + text + "\\E.*"), name + ": " + text);
	}

	@Test
	void huntsListsTheHunted() {
		play("alice /hunts");
		assertSent("alice", "No hunts availible");
		play("alice /hunter bob 60 100", "alice /hunter carol 60 50", "alice /hunts", "bob /hunts");
		assertSent("alice", "bob");
		assertSent("alice", "carol");
		assertSent("bob", "You don't have permission");
	}

	@Test
	void hunterStartsAHuntForTheMoney() throws Exception {
		play("alice /hunter bob 60 100");
		assertSent("broadcast", "alice put 100$ on bob for 60 seconds.");
		assertEquals(49900, Economy.getMoney("alice"));
	}

	@Test
	void commandsRefuseWrongInputAndTakeNoMoney() throws Exception {
		play("console /hunts", "alice /hunter", "bob /hunter carol 60 100", "alice /hunter dave 60 100");
		assertSent("console", "This command is not executable by console");
		assertSent("alice", "Use /hunter");
		assertSent("bob", "You don't have permission");
		assertSent("alice", "Can't find the player");
		play("alice /hunter bob 60 100", "alice /hunter bob 60 100");
		assertSent("alice", "The player is already hunted");
		play("alice /hunter carol 6a 100", "alice /hunter carol 40000 100", "alice /hunter carol 60 1x", "alice /hunter carol 60 60000");
		// Splitting on a text found twice mid-output gives three pieces, so both 6a and 40000 are
		// refused as times.
		assertEquals(3, out.toString().split("The time is invalid").length);
		assertSent("alice", "The money are invalid");
		assertSent("alice", "You don't have enough money");
		assertEquals(49900, Economy.getMoney("alice"));
	}

	@Test
	void huntEndsWhenItsTimeRunsOut() throws Exception {
		// 50000 - 100 for carol - 100 for bob + 50 back - 100 again + 50 back = 49800; carol's
		// expired 100 is not returned.
		play("alice /hunter carol 1 100", "alice /hunter bob 1 100", "alice /hunter remove bob", "alice /hunter bob 60 100", "wait 2", "alice /hunter remove bob", "alice /hunts");
		assertSent("broadcast", "Time is up: carol");
		assertSent("alice", "No hunts availible");
		assertEquals(49800, Economy.getMoney("alice"));
	}

	@Test
	void killerTakesTheReward() throws Exception {
		// The first death has no killer, so only the second one, by bob, pays out.
		play("alice /hunter carol 60 50", "kill carol", "kill carol bob");
		assertSent("bob", "50$ added to your account.");
		assertEquals(50, Economy.getMoney("bob"));
	}

	@Test
	void hunterIsRefundedWhenTheHuntedQuits() throws Exception {
		play("alice /hunter Bo 60 100", "quit bob");
		assertSent("broadcast", "bob left");
		assertEquals(50000, Economy.getMoney("alice"));
	}

	@Test
	void removeRefundsHalfOfYourOwnHunt() throws Exception {
		// Rejoining replaces carol's entry with Hunter.Remove but no hunt, and bo reaches bob by
		// prefix: 50000 - 40000 + 20000 = 30000.
		play("join carol Hunter.Remove", "alice /hunter bob 60 40000", "carol /hunter remove bob", "alice /hunter remove bo");
		assertSent("carol", "You don't have a hunt for this player");
		assertSent("alice", "20000$ has been added to your account");
		assertEquals(30000, Economy.getMoney("alice"));
	}
}
