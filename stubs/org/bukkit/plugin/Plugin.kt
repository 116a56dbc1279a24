// Stand-in for the Bukkit server API.
package org.bukkit.plugin

import java.lang.reflect.Method
import org.bukkit.Server
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

interface Plugin { val server: Server }

/** Calls each registered @EventHandler method whose parameter takes the event. */
class PluginManager {
    private val handlers = ArrayList<Pair<Listener, Method>>()

    fun registerEvents(listener: Listener, plugin: Plugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }.mapTo(handlers) { listener to it }
    }

    /**
     * A handler's exception propagates here, while Bukkit logs it and calls the rest.
     */
    fun callEvent(event: Event) = handlers.filter { it.second.parameterTypes[0].isInstance(event) }.forEach { it.second.invoke(it.first, event) }
}
