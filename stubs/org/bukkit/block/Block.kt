// Stand-in for the Bukkit server API.
package org.bukkit.block

import org.bukkit.Material
import org.bukkit.inventory.Inventory

/** A chest's inventory belongs to its block. */
class Block {
    var type = Material.AIR
    private val inventory = Inventory()
    val state: BlockState get() = if (type == Material.CHEST) Chest(inventory) else BlockState()
}

/**
 * update() writes nothing and reports true, while Bukkit applies the state to the world.
 */
open class BlockState { fun update() = true }

class Chest(val inventory: Inventory) : BlockState()
