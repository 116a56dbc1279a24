// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java

import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    override lateinit var server: Server
    val logger: Logger = Logger.getLogger(javaClass.simpleName)
    /**
     * Gives any registered command; Bukkit's gives null for another plug-in's.
     */
    fun getCommand(name: String) = server.commands[name]
    open fun onEnable() {}
    open fun onDisable() {}
}
