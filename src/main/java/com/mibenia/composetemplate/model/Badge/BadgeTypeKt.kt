/*
 * Looks up the display text for each badge type. None of these functions reads its receiver, so
 * the result depends only on the argument, and the constructor can call them while its properties
 * are still unset.
 */
package com.mibenia.composetemplate.model.Badge

fun BadgeType.nameForType(type: BadgeType.type): String {
    return when (type) {
        BadgeType.type.loveThis -> "Love This"
        BadgeType.type.neverAlone -> "Never Alone"
        BadgeType.type.wiseWords -> "Wise Words"
        BadgeType.type.inspirational -> "Inspirational"
        BadgeType.type.stayStrong -> "Stay Strong"
        else -> ""
    }
}

/**
 * The slug is the enum constant's own name, for example wiseWords gives "wiseWords". Stored badges
 * and badgeSenderQuery match on this string, so renaming a constant changes which saved badges
 * match.
 */
fun BadgeType.slugForType(type: BadgeType.type): String {
    return when (type) {
        BadgeType.type.loveThis -> type.name
        BadgeType.type.neverAlone -> type.name
        BadgeType.type.wiseWords -> type.name
        BadgeType.type.inspirational -> type.name
        BadgeType.type.stayStrong -> type.name
        else -> ""
    }
}

fun BadgeType.emojiForType(type: BadgeType.type): String {
    return when (type) {
        BadgeType.type.loveThis -> "\u2764\ufe0f"
        BadgeType.type.neverAlone -> "\ud83d\ude4f"
        BadgeType.type.wiseWords -> "\ud83e\udd89"
        BadgeType.type.inspirational -> "\ud83d\udd25"
        BadgeType.type.stayStrong -> "\ud83d\udcaa"
        else -> ""
    }
}

/**
 * Each description ends with the same emoji that emojiForType returns for that type.
 */
fun BadgeType.descriptionForType(type: BadgeType.type): String {
    return when (type) {
        BadgeType.type.loveThis -> "I can relate to what you're saying here \u2764\ufe0f"
        BadgeType.type.neverAlone -> "What you're going through is tough, but we're in this together \ud83d\ude4f"
        BadgeType.type.wiseWords -> "That perspective will be super helpful for me \ud83e\udd89"
        BadgeType.type.inspirational -> "You're an inspiration, super proud of you \ud83d\udd25"
        BadgeType.type.stayStrong -> "You're stronger than you think you are \ud83d\udcaa"
        else -> ""
    }
}
