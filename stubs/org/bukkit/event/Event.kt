// Stand-in for the Bukkit server API.
package org.bukkit.event

abstract class Event

interface Listener

/**
 * Has no priority or ignoreCancelled, unlike Bukkit's EventHandler.
 */
annotation class EventHandler
