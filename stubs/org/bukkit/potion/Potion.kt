// Stand-in for the Bukkit server API.
package org.bukkit.potion

/**
 * Compared by identity, so two types of one name do not match, unlike Bukkit's shared constants.
 */
class PotionEffectType(val name: String)

class PotionEffect(val type: PotionEffectType)
