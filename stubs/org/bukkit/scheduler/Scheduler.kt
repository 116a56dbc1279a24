// Stand-in for the Bukkit server API.
package org.bukkit.scheduler

import org.bukkit.Server
import org.bukkit.plugin.Plugin

class BukkitTask(val runnable: Runnable, var next: Long, val period: Long) {
    var isCancelled = false
    fun cancel() { isCancelled = true }
}

class BukkitScheduler(private val server: Server) {
    private val tasks = ArrayList<BukkitTask>()

    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long) =
        BukkitTask(task, server.currentTick + delay, period).also { tasks += it }
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long) = runTaskTimer(plugin, task, delay, 0)

    fun tick() {
        for (t in tasks.toList()) if (!t.isCancelled && t.next <= server.currentTick) {
            t.runnable.run()
            // A period of 0 runs once here; Bukkit's runTaskTimer repeats a period of 0 every
            // tick.
            if (t.period > 0) t.next += t.period else t.cancel()
        }
        tasks.removeAll { it.isCancelled }
    }
}

abstract class BukkitRunnable : Runnable {
    private var task: BukkitTask? = null
    fun cancel() { task?.cancel() }
    fun runTaskLater(plugin: Plugin, delay: Long) = runTaskTimer(plugin, delay, 0)
    fun runTaskTimer(plugin: Plugin, delay: Long, period: Long) =
        plugin.server.scheduler.runTaskTimer(plugin, this, delay, period).also { task = it }
}
