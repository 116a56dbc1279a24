// Stand-in for the Bukkit server API.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.attribute.*
import org.bukkit.command.CommandSender
import org.bukkit.potion.*

enum class EntityType { PLAYER, FALLING_BLOCK }

open class Entity(val type: EntityType, var location: Location) {
    var customName: String? = null
    var isCustomNameVisible = false
    val world get() = location.world
    fun teleport(location: Location): Boolean { this.location = location.clone(); return true }
}

class FallingBlock(location: Location) : Entity(EntityType.FALLING_BLOCK, location) {
    var dropItem = true
}

/** Joins at the default world's spawn; what it is sent is printed as "[name] ...". */
class Player(private val server: Server, override val name: String) :
    Entity(EntityType.PLAYER, server.getWorld("world")!!.spawnLocation), CommandSender {
    val uniqueId: UUID = UUID.randomUUID()
    private val maxHealth = AttributeInstance(20.0)
    var health = 20.0
    var foodLevel = 20
    var saturation = 5f
    var exhaustion = 0f
    var killer: Player? = null
    val effects = ArrayList<PotionEffect>()
    val activePotionEffects get() = effects.toList()

    fun removePotionEffect(type: PotionEffectType) { effects.removeAll { it.type == type } }
    /**
     * Whatever attribute is asked for, this stub gives the one max-health instance at 20.0; Bukkit
     * gives the instance of the attribute named.
     */
    fun getAttribute(attribute: Attribute): AttributeInstance? = maxHealth
    override fun sendMessage(message: String) = server.say("[$name] $message")
    fun sendTitle(title: String, subtitle: String, fadeIn: Int, stay: Int, fadeOut: Int) = server.say("[$name] title: $title$subtitle")
}
