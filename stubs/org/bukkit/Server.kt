// Stand-in for the Bukkit server API.
package org.bukkit

import java.io.File
import java.util.UUID
import kotlin.math.floor
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.command.*
import org.bukkit.entity.*
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler

/** Time passes at each [tick], 20 a second; [log] keeps what is said. */
class Server(private val worldContainer: File) {
    var currentTick = 0L
    val scheduler = BukkitScheduler(this)
    val pluginManager = PluginManager()
    val commands = HashMap<String, PluginCommand>()
    val onlinePlayers = ArrayList<Player>()
    val log = ArrayList<String>()
    val worlds = ArrayList<World>()
    val console = object : CommandSender {
        override val name = "CONSOLE"
        override fun sendMessage(message: String) = say(message)
    }

    init { createWorld(WorldCreator("world")) }

    fun say(line: String) { println(line); log += line }
    fun getWorld(name: String) = worlds.find { it.name == name }
    fun createWorld(creator: WorldCreator): World? =
        getWorld(creator.name) ?: World(this, creator.name, File(worldContainer, creator.name).apply { mkdirs() }).also { worlds += it }
    /**
     * The save flag is ignored and only players block the unload here; Bukkit saves when asked and
     * never unloads the default world.
     */
    fun unloadWorld(world: World, save: Boolean) = world.players.isEmpty() && worlds.remove(world)
    fun getPlayer(name: String) = onlinePlayers.find { it.name == name }
    fun getPlayer(id: UUID) = onlinePlayers.find { it.uniqueId == id }

    fun broadcastMessage(message: String) = (onlinePlayers + console).forEach { it.sendMessage(message) }

    fun dispatchCommand(sender: CommandSender, words: List<String>) =
        commands[words[0]]?.execute(sender, words[0], words.drop(1).toTypedArray()) ?: sender.sendMessage("Unknown command")

    fun tick() {
        scheduler.tick()
        worlds.toList().forEach { it.tick() }
        currentTick++
    }
}

class WorldCreator(val name: String)

/** A flat world: solid ground below y 64, air above it. */
class World(private val server: Server, val name: String, val worldFolder: File) {
    val worldBorder = WorldBorder(server)
    val spawnLocation get() = Location(this, 0.0, 64.0, 0.0)
    val players get() = server.onlinePlayers.filter { it.world == this }
    private val blocks = HashMap<List<Int>, Block>()
    private val falling = ArrayList<FallingBlock>()

    fun getBlockAt(x: Int, y: Int, z: Int) = blocks.getOrPut(listOf(x, y, z)) { Block() }
    fun spawnFallingBlock(location: Location, data: BlockData) = FallingBlock(location.clone()).also { falling += it }

    // A falling block drops a block a tick; where it lands, the listeners are told.
    fun tick() = falling.toList().forEach {
        val at = it.location
        if (at.blockY > 64 && getBlockAt(at.blockX, at.blockY - 1, at.blockZ).type == Material.AIR) at.y-- else {
            falling -= it
            server.pluginManager.callEvent(EntityChangeBlockEvent(it, getBlockAt(at.blockX, at.blockY, at.blockZ)))
        }
    }
}

/** Its size moves linearly to the new size over the seconds given. */
class WorldBorder(private val server: Server) {
    private var from = 6.0E7
    private var to = from
    private var start = 0L
    private var ticks = 0L
    var size: Double
        get() = to + (from - to) * (start + ticks - server.currentTick).coerceIn(0, ticks) / ticks.coerceAtLeast(1)
        set(value) = setSize(value, 0)

    /**
     * The body is empty, so the center is ignored, while Bukkit moves the border's center.
     */
    fun setCenter(x: Double, z: Double) {}
    fun setSize(size: Double, seconds: Long) {
        from = this.size; to = size; start = server.currentTick; ticks = seconds * 20
    }
}

data class Location(val world: World, var x: Double, var y: Double, var z: Double) {
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()
    fun clone() = copy()
    fun add(x: Double, y: Double, z: Double) = apply { this.x += x; this.y += y; this.z += z }
}

enum class Material {
    AIR, CHEST, COOKED_BEEF, BREAD, COOKED_CHICKEN;
    fun createBlockData() = BlockData()
}
