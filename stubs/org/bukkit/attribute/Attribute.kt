// Stand-in for the Bukkit server API.
package org.bukkit.attribute

/**
 * Only max health exists here, while Bukkit's Attribute has many more.
 */
enum class Attribute { GENERIC_MAX_HEALTH }

class AttributeInstance(var value: Double)
