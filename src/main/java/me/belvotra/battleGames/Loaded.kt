/*
 * Runs a timed battle game on a Bukkit server: "/bg start" rebuilds the world "BG", rings all
 * online players around its spawn and freezes them through a ten-second countdown. While the
 * gameRunning flag is set, a shrinking border closes the arena, food chests fall on every player
 * every three to five minutes, and deaths move lives from victim to killer. A one-shot task calls
 * endGame after the chosen minutes; it clears the flag, which stops the recurring tasks and
 * listeners, then announces the player with the most lives.
 */
package me.belvotra.battleGames

import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.Random
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.WorldCreator
import org.bukkit.attribute.Attribute
import org.bukkit.block.Chest
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.scheduler.BukkitTask

/**
 * Registers itself as both event listener and executor for the "bg" and "lives" commands.
 */
class Loaded : JavaPlugin(), Listener, CommandExecutor {
    private var gameRunning = false
    private var gameTask: BukkitTask? = null
    /**
     * Holds the players who may not move horizontally. startGame fills it, and the countdown or
     * endGame clears it.
     */
    val frozenPlayers = HashSet<UUID>()
    /**
     * A missing entry is read as 7 throughout, for example for a player who joined after the
     * start.
     */
    private val lives = HashMap<UUID, Int>()
    /**
     * Written on each death and removed on the next respawn, so each record is used once.
     */
    private val lastDeathWorld = HashMap<UUID, String>()
    private val random = Random()

    override fun onEnable() {
        server.pluginManager.registerEvents(this, this)
        // getCommand returns null for a command not declared in plugin.yml; the safe call then
        // skips binding.
        getCommand("bg")?.setExecutor(this)
        getCommand("lives")?.setExecutor(this)
    }

    override fun onDisable() {
        gameTask?.cancel()
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (command.name.equals("lives", ignoreCase = true)) {
            if (sender is Player) {
                val lv = lives[sender.uniqueId] ?: 7
                sender.sendMessage("§eYou have §a$lv §elives.")
                return true
            } else {
                if (args.isNotEmpty()) {
                    val target = server.getPlayer(args[0])
                    if (target != null) {
                        val lv = lives[target.uniqueId] ?: 7
                        sender.sendMessage("${target.name} has $lv lives")
                    } else sender.sendMessage("Player not online or not found")
                } else sender.sendMessage("Usage: /lives [player]")
                return true
            }
        }

        if (command.name.equals("bg", ignoreCase = true)) {
            if (args.isNotEmpty() && args[0].equals("start", ignoreCase = true)) {
                // "/bg start 0" becomes 1 minute, "/bg start abc" or no number falls back to 20.
                val minutes = if (args.size >= 2) args[1].toLongOrNull()?.coerceAtLeast(1) ?: 20L else 20L
                if (!gameRunning) {
                    startGame(minutes)
                    sender.sendMessage("§aBattleGames started for $minutes minutes")
                } else sender.sendMessage("§cA game is already running.")
                return true
            } else {
                sender.sendMessage("Usage: /bg start <minutes>")
                return true
            }
        }
        // Returning false lets Bukkit print the command's usage text.
        return false
    }

    private fun startGame(minutes: Long) {
        gameRunning = true
        lives.clear()
        lastDeathWorld.clear()

        val worldName = "BG"
        val existing = server.getWorld(worldName)
        if (existing != null) {
            // Bukkit will not unload a world with players in it, so they are moved to the first
            // world's spawn first. The folder is deleted so createWorld generates fresh terrain.
            existing.players.forEach { it.teleport(server.worlds[0].spawnLocation) }
            server.unloadWorld(existing, false)
            deleteWorldFolder(existing.worldFolder)
        }
        val world = server.createWorld(WorldCreator(worldName))
        if (world == null) {
            logger.severe("Could not create world $worldName")
            gameRunning = false
            return
        }

        val spawn = world.spawnLocation
        val border = world.worldBorder
        border.setCenter(spawn.x, spawn.z)
        border.size = 1500.0
        // The border shrinks linearly from 1500 to 1 block over the game length in seconds. For 20
        // minutes that is 1200 s, about 1.25 blocks per second.
        border.setSize(1.0, minutes * 60)

        // Place players evenly on a circle around the world spawn
        val players = server.onlinePlayers.toList()
        val radius = 10.0
        var idx = 0
        for (p in players) {
            lives[p.uniqueId] = 7
            // Four players get angles 0, π/2, π and 3π/2, which puts them 10 blocks from spawn in
            // each direction. The loop body only runs when the list is non-empty, so the division
            // never sees zero.
            val angle = 2 * Math.PI / players.size * idx
            val x = spawn.x + radius * cos(angle)
            val z = spawn.z + radius * sin(angle)
            val loc = Location(world, x, spawn.y + 1.0, z)
            p.teleport(loc)

            // Falls back to the vanilla 20 health when the attribute is absent.
            val max = p.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value ?: 20.0
            p.health = max
            p.foodLevel = 20
            p.saturation = 20.0f
            p.exhaustion = 0.0f
            for (eff in p.activePotionEffects) p.removePotionEffect(eff.type)
            idx++
        }

        frozenPlayers.clear()
        players.forEach { frozenPlayers.add(it.uniqueId) }

        // Captured and decremented by the timer below. It runs every 20 ticks from tick 0, shows
        // 10 down to 1, and clears the titles and the frozen set on the eleventh run.
        var secondsLeft = 10
        object : BukkitRunnable() {
            override fun run() {
                if (!gameRunning) {
                    frozenPlayers.clear()
                    cancel()
                    return
                }
                if (secondsLeft <= 0) {
                    frozenPlayers.clear()
                    for (pl in server.onlinePlayers) pl.sendTitle("", "", 0, 1, 0)
                    cancel()
                    return
                }
                for (pl in server.onlinePlayers) pl.sendTitle("", "§eStarting in: $secondsLeft", 0, 20, 0)
                secondsLeft--
            }
        }.runTaskTimer(this, 0L, 20L)

        val chestTask = object : BukkitRunnable() {
            override fun run() {
                if (!gameRunning) return
                for (p in server.onlinePlayers) spawnFallingChestAbove(p)
                // nextInt(3) gives 0 to 2, so drops are 3, 4 or 5 minutes apart, i.e. 3600, 4800
                // or 6000 ticks.
                val delayMinutes = 3 + random.nextInt(3)
                // A BukkitRunnable cannot be scheduled twice, so the next drop goes through the scheduler
                server.scheduler.runTaskLater(this@Loaded, Runnable { run() }, delayMinutes * 60L * 20L)
            }
        }
        chestTask.runTaskLater(this, (3 + random.nextInt(3)) * 60L * 20L)

        // Kept in gameTask so onDisable and endGame can cancel the pending end.
        gameTask = object : BukkitRunnable() {
            override fun run() {
                endGame()
            }
        }.runTaskLater(this, minutes * 60L * 20L)
    }

    private fun spawnFallingChestAbove(player: Player) {
        // Spawns the chest 40 blocks above the player's current position.
        val loc = player.location.clone().add(0.0, 40.0, 0.0)
        val fb = player.world.spawnFallingBlock(loc, Material.CHEST.createBlockData())
        fb.dropItem = false
        // The hidden name is the tag that onEntityChangeBlock matches to recognise these chests.
        fb.customName = "BG_CHEST"
        fb.isCustomNameVisible = false
    }

    /**
     * When a tagged falling block changes a block, that block becomes a chest. Its inventory is
     * cleared and stocked with 16 beef, 8 bread and 8 chicken, and update() writes the state back
     * to the world.
     */
    @EventHandler
    fun onEntityChangeBlock(e: EntityChangeBlockEvent) {
        val entity = e.entity
        if (entity.type == EntityType.FALLING_BLOCK) {
            if (entity.customName == "BG_CHEST") {
                val block = e.block
                block.type = Material.CHEST
                val state = block.state
                if (state is Chest) {
                    val inv = state.inventory
                    inv.clear()
                    inv.addItem(ItemStack(Material.COOKED_BEEF, 16))
                    inv.addItem(ItemStack(Material.BREAD, 8))
                    inv.addItem(ItemStack(Material.COOKED_CHICKEN, 8))
                    state.update()
                }
            }
        }
    }

    @EventHandler
    fun onPlayerMove(e: PlayerMoveEvent) {
        if (!gameRunning) return
        if (frozenPlayers.contains(e.player.uniqueId)) {
            val from = e.from
            val to = e.to ?: return
            // Only a change of block X or Z is undone, so jumping, falling and turning the head
            // still pass.
            if (from.blockX != to.blockX || from.blockZ != to.blockZ) e.player.teleport(from)
        }
    }

    @EventHandler
    fun onPlayerDeath(e: PlayerDeathEvent) {
        if (!gameRunning) return
        val victim = e.entity
        val killer = victim.killer
        val vid = victim.uniqueId
        // Lives never go below 1: a victim at 1 stays at 1, while a killer at 7 rises to 8.
        lives[vid] = ((lives[vid] ?: 7) - 1).coerceAtLeast(1)
        if (killer != null) {
            val kid = killer.uniqueId
            lives[kid] = (lives[kid] ?: 7) + 1
            killer.sendMessage("§aYou killed ${victim.name}. You now have ${lives[kid]} lives.")
        }
        victim.sendMessage("§cYou died. You have ${lives[vid]} lives left.")
        lastDeathWorld[vid] = victim.world.name
    }

    @EventHandler
    fun onPlayerRespawn(e: PlayerRespawnEvent) {
        val p = e.player
        val last = lastDeathWorld.remove(p.uniqueId)
        // A death in "BG" always respawns at BG's spawn, even after the game has ended. Other
        // deaths do so only while a game runs.
        if (last == "BG") {
            server.getWorld("BG")?.let {
                e.respawnLocation = it.spawnLocation
            }
        } else {
            // Returning here also skips the health reset below.
            if (!gameRunning) return
            server.getWorld("BG")?.let {
                e.respawnLocation = it.spawnLocation
            }
        }
        val max = p.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value ?: 20.0
        p.health = max
    }

    private fun endGame() {
        gameRunning = false

        val world = server.getWorld("BG")
        if (world != null) {
            val border = world.worldBorder
            border.setCenter(world.spawnLocation.x, world.spawnLocation.z)
            // Collapses the border to 1 block over one second and then sets it directly. The timer
            // below reasserts that size every tick for 10 ticks.
            border.setSize(1.0, 1)
            border.size = 1.0

            object : BukkitRunnable() {
                var runs = 0
                override fun run() {
                    border.size = 1.0
                    runs++
                    if (runs >= 10) cancel()
                }
            }.runTaskTimer(this, 0L, 1L)
        }

        // On equal lives, the first entry in the HashMap's iteration order wins. An empty map
        // means nobody was in the game.
        val winner = lives.entries.maxByOrNull { it.value }
        if (winner != null) {
            val p = server.getPlayer(winner.key)
            if (p != null) {
                server.broadcastMessage("§6BattleGames: Winner: ${p.name} with ${winner.value} lives")
            } else {
                // An offline winner has no name to look up, so the UUID is printed instead.
                server.broadcastMessage("§6BattleGames: Winner UUID: ${winner.key} with ${winner.value} lives")
            }
        } else {
            server.broadcastMessage("§6BattleGames: No winner")
        }

        frozenPlayers.clear()
        lives.clear()
        gameTask?.cancel()
    }

    /**
     * Deletes children depth-first before the folder itself, because a directory must be empty to
     * be deleted. It stops when listFiles returns null.
     */
    private fun deleteWorldFolder(folder: File) {
        if (!folder.exists()) return
        val files = folder.listFiles() ?: return
        for (f in files) {
            if (f.isDirectory) deleteWorldFolder(f) else f.delete()
        }
        folder.delete()
    }
}
