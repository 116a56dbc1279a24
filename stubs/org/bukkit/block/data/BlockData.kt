// Stand-in for the Bukkit server API.
package org.bukkit.block.data

import org.bukkit.Material

class BlockData(val material: Material)
