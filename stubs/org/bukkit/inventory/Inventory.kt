// Stand-in for the Bukkit server API.
package org.bukkit.inventory

import org.bukkit.Material

data class ItemStack(val type: Material, val amount: Int)

class Inventory {
    val contents = ArrayList<ItemStack>()
    fun clear() = contents.clear()
    /**
     * Appends without merging stacks or a slot limit, unlike Bukkit.
     */
    fun addItem(vararg items: ItemStack) = contents.addAll(items)
}
