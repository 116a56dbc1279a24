// Stand-in for the Bukkit server API.
package org.bukkit.event.player

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.Event

/**
 * There is no setTo or cancel here, unlike Bukkit's PlayerMoveEvent.
 */
class PlayerMoveEvent(val player: Player, val from: Location, val to: Location?) : Event()

class PlayerRespawnEvent(val player: Player, var respawnLocation: Location) : Event()
