/*
 * Describes one kind of badge, deriving its name, slug, emoji and description from an enum value.
 * The companion holds one instance for each of the five values, in a fixed order.
 */
package com.mibenia.composetemplate.model.Badge

class BadgeType(type: type) {
    companion object {
        val badgeList : ArrayList<BadgeType> = arrayListOf(BadgeType(type.loveThis), BadgeType(type.neverAlone), BadgeType(type.wiseWords), BadgeType(type.inspirational), BadgeType(type.stayStrong))
    }
    /**
     * These initializers call the lookup extensions with the constructor argument during
     * construction.
     */
    var descriptionString : String = descriptionForType(type)
    var emoji : String = emojiForType(type)
    var slug : String = slugForType(type)
    var name : String = nameForType(type)
    enum class type {
        loveThis,
        neverAlone,
        wiseWords,
        inspirational,
        stayStrong
    }
}
