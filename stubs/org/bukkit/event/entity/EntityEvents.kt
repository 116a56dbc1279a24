// Stand-in for the Bukkit server API.
package org.bukkit.event.entity

import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.Event

/**
 * Cannot be cancelled here, unlike Bukkit's EntityChangeBlockEvent.
 */
class EntityChangeBlockEvent(val entity: Entity, val block: Block) : Event()

class PlayerDeathEvent(val entity: Player) : Event()
