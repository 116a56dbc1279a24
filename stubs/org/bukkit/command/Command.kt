// Stand-in for the Bukkit server API.
package org.bukkit.command

interface CommandSender {
    val name: String
    fun sendMessage(message: String)
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

open class Command(val name: String)

/** A command that plugin.yml declares, run by the executor its plug-in sets. */
class PluginCommand(name: String) : Command(name) {
    /**
     * Running a command before setExecutor throws here, while Bukkit falls back to the owning
     * plug-in.
     */
    private lateinit var executor: CommandExecutor
    fun setExecutor(executor: CommandExecutor) { this.executor = executor }
    fun execute(sender: CommandSender, label: String, args: Array<String>) = executor.onCommand(sender, this, label, args)
}
