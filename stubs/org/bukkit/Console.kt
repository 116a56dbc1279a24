// Stand-in for the server and its console: loads the plug-in from plugin.yml and runs typed lines.
package org.bukkit

import java.io.File
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.*
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

class Console(val server: Server = Server(File("target/server"))) {
    val plugin: JavaPlugin

    init {
        val yml = Yaml().load<Map<String, Any>>(javaClass.getResourceAsStream("/plugin.yml"))
        (yml["commands"] as Map<*, *>).keys.forEach { server.commands["$it"] = PluginCommand("$it") }
        plugin = Class.forName("${yml["main"]}").getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = server
        plugin.onEnable()
    }

    /** Runs one line; false once the server has stopped. */
    fun run(line: String): Boolean {
        val words = line.trim().split(Regex(" +"))
        val player by lazy { server.getPlayer(words[1])!! }
        when (words[0]) {
            "join" -> server.onlinePlayers += Player(server, words[1])
            "move" -> {
                val from = player.location.clone()
                player.location = from.copy(x = words[2].toDouble(), z = words[3].toDouble())
                server.pluginManager.callEvent(PlayerMoveEvent(player, from, player.location))
                where(player)
            }
            "kill" -> {
                player.health = 0.0
                player.killer = words.getOrNull(2)?.let(server::getPlayer)
                // Death and respawn follow at once here, with the killer set by hand; in Bukkit
                // the death fires when health runs out, and the respawn waits until the player
                // chooses to respawn.
                server.pluginManager.callEvent(PlayerDeathEvent(player))
                val respawn = PlayerRespawnEvent(player, server.getWorld("world")!!.spawnLocation)
                server.pluginManager.callEvent(respawn)
                player.teleport(respawn.respawnLocation)
                where(player)
            }
            "tick" -> repeat(words[1].toInt()) { server.tick() }
            "as" -> server.dispatchCommand(player, words.drop(2))
            "stop" -> { plugin.onDisable(); return false }
            else -> server.dispatchCommand(server.console, words)
        }
        return true
    }

    private fun where(player: Player) = player.location.run { server.say("${player.name} is in ${world.name} at $blockX $blockZ") }
}

fun main() {
    val console = Console()
    while (console.run(readLine() ?: "stop")) continue
}
