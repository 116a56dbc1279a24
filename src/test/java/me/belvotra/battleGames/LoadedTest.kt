/*
 * Runs the plug-in end to end by feeding console lines to a fresh Console, then checks the server
 * log, players, worlds and chests. Time moves only through "tick" lines, at 20 a second. A task
 * delayed n ticks from tick 0 runs on the (n+1)th tick call, which matches the 1201 ticks these
 * tests give a 1-minute game. In the log, messages to a player read "[name] text" and console
 * lines are bare.
 */
package me.belvotra.battleGames

import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.*
import org.bukkit.*
import org.bukkit.block.Chest
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.*

/** Each job as the stand-in console drives it, with Loaded loaded from plugin.yml. */
class LoadedTest {
    // Each test gets its own temporary world folder, so no BG folder carries over from another
    // test.
    private val console = Console(Server(createTempDirectory().toFile()))
    private val server = console.server
    private fun run(vararg lines: String) = lines.forEach { console.run(it) }
    // Each line must equal one whole log entry, but it may appear anywhere in the log.
    private fun said(vararg lines: String) = lines.forEach { assertContains(server.log, it) }
    private fun player(name: String) = server.getPlayer(name)!!
    // Block coordinates are floored, so x 10.9 reads as 10.
    private fun at(name: String) = player(name).location.run { listOf(world.name, blockX, blockY, blockZ) }

    @Test fun `stop cancels the end`() {
        // 1300 ticks would pass the end, so the missing winner line shows that stop cancelled it.
        run("join Al", "bg start 1", "stop", "tick 1300")
        assertTrue(server.log.none { "Winner" in it })
    }

    @Test fun lives() {
        // Bo never joined, and a bare lives from the console gets the usage line.
        run("join Al", "as Al lives", "lives Al", "lives Bo", "lives")
        said("[Al] §eYou have §a7 §elives.", "Al has 7 lives", "Player not online or not found", "Usage: /lives [player]")
    }

    @Test fun `start makes a fresh BG and readies everyone`() {
        run("join Al", "join Bo", "bg start 1", "tick 1201")
        val was = server.getWorld("BG")!!
        // A marker in the old world's folder; its loss shows the folder was deleted.
        val old = File(was.worldFolder, "old").apply { writeText("") }
        player("Al").apply { health = 3.0; foodLevel = 2; saturation = 0f; exhaustion = 4f; effects += PotionEffect(PotionEffectType("SPEED")) }
        run("bg start 2", "tick 1200")
        said("§aBattleGames started for 2 minutes")
        val bg = server.getWorld("BG")!!
        assertFalse(old.exists())
        assertNotSame(was, bg)
        assertEquals(750.5, bg.worldBorder.size, 1e-9)
        assertEquals(listOf("BG", 10, 65, 0), at("Al"))
        assertEquals(listOf("BG", -10, 65, 0), at("Bo"))
        player("Al").run { assertEquals(listOf(20.0, 20, 20f, 0f, 0), listOf(health, foodLevel, saturation, exhaustion, effects.size)) }
    }

    @Test fun `countdown holds players in their block for 10 s`() {
        run("join Al", "bg start 1", "tick 1", "move Al 10.9 0.5")
        assertEquals(10.9, player("Al").location.x)
        // x 10.9 stayed in block 10, so that move stood; x 20 leaves the block and is pulled back
        // to 10.
        run("move Al 20 0")
        assertEquals(listOf("BG", 10, 65, 0), at("Al"))
        run("tick 200", "move Al 20 0")
        said("[Al] title: §eStarting in: 10", "[Al] title: ")
        assertEquals(listOf("BG", 20, 65, 0), at("Al"))
    }

    @Test fun `a food chest lands by each player`() {
        run("join Al", "join Bo", "bg start 10", "tick 6050")
        val food = listOf(ItemStack(Material.COOKED_BEEF, 16), ItemStack(Material.BREAD, 8), ItemStack(Material.COOKED_CHICKEN, 8))
        for (x in listOf(10, -10)) assertEquals(food, (server.getWorld("BG")!!.getBlockAt(x, 64, 0).state as Chest).inventory.contents)
    }

    @Test fun `a death costs a life but not the last, a kill earns one`() {
        run("join Al", "join Bo", "bg start 1", "kill Al Bo")
        said("[Al] §cYou died. You have 6 lives left.", "[Bo] §aYou killed Al. You now have 8 lives.")
        // Six more deaths from 6 would reach 0, yet 1 is left, so the last life is kept.
        repeat(6) { run("kill Al") }
        run("as Al lives")
        assertEquals("[Al] §eYou have §a1 §elives.", server.log.last())
    }

    @Test fun `the dead respawn healed in BG while a game runs`() {
        run("join Al", "bg start 1", "kill Al")
        assertEquals(listOf("BG", 0, 64, 0), at("Al"))
        assertEquals(20.0, player("Al").health)
        // Once the game has ended, the respawn stays at the spawn of world.
        run("tick 1201", "kill Al")
        assertEquals(listOf("world", 0, 64, 0), at("Al"))
    }

    @Test fun `the end names the most lives and clears them`() {
        run("join Al", "join Bo", "bg start 1", "kill Al Bo", "tick 1201", "as Bo lives")
        said("§6BattleGames: Winner: Bo with 8 lives")
        assertEquals("[Bo] §eYou have §a7 §elives.", server.log.last())
    }

    @Test fun `bg start rules and no winner`() {
        // bg start 0 runs for 1 minute, while x and a bare start both run for 20. The 24001 ticks
        // end that 20-minute game, so the second start is let through.
        run("bg", "bg start 0", "tick 1201", "bg start x", "tick 24001", "bg start", "bg start 5")
        said("Usage: /bg start <minutes>", "§aBattleGames started for 1 minutes", "§6BattleGames: No winner", "§cA game is already running.")
        assertEquals(2, server.log.count { it == "§aBattleGames started for 20 minutes" })
    }
}
