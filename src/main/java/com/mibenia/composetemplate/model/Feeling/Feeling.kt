/*
 * A Parse object for a mood entry, holding a name, an emoji, a score, a selection time and an
 * owning user, each under its own key. The companion builds entries from the three FeelingType
 * values, and feelingType() maps the stored name back to the enum.
 */
package com.mibenia.composetemplate.model.Feeling

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseClassName
import com.parse.ParseObject
import java.util.Date

@ParseClassName("Feeling")
class Feeling: ParseObject() {
    companion object {
        fun CreateFeelingForType(type: FeelingType, user: User): Feeling {
            return Feeling().apply {
                feelingName = type.name
                // feelingTypeString writes the same "feelingName" key, so this repeats the line
                // above.
                feelingTypeString = type.name
                emoji = when (type) {
                    FeelingType.Great -> "\uD83D\uDE0A"
                    FeelingType.Alright -> "\uD83D\uDE10"
                    FeelingType.Struggling -> "\uD83D\uDE1E"
                }
                score = when (type) {
                    FeelingType.Great -> 6.0
                    FeelingType.Alright -> 3.0
                    FeelingType.Struggling -> -3.0
                }
                this.user = user
            }
        }

        fun generateDefaultFeelings(user: User): List<Feeling> {
            // Sorted by score, highest first, which gives Great (6.0), Alright (3.0), then
            // Struggling (-3.0).
            return FeelingType.entries
                .map { type -> CreateFeelingForType(type, user) }
                .sortedByDescending { it.score }
        }
    }

    // Setters ignore null values
    var feelingName: String?
        get() = (if (containsKey("feelingName")) get("feelingName") else null) as? String
        set(value) {
            if (value != null) {
                put("feelingName", value)
            }
        }

    var emoji: String?
        get() = (if (containsKey("emoji")) get("emoji") else null) as? String
        set(value) {
            if (value != null) {
                put("emoji", value)
            }
        }

    /**
     * getNumber gives null for a missing key, and any stored number type is widened to Double.
     */
    var score: Double?
        get() = getNumber("score")?.toDouble()
        set(value) {
            if (value != null) {
                put("score", value)
            }
        }

    var selectedAt: Date?
        get() = (if (containsKey("selectedAt")) get("selectedAt") else null) as? Date
        set(value) {
            if (value != null) {
                put("selectedAt", value)
            }
        }

    var user: User?
        get() = (if (containsKey("user")) get("user") else null) as? User
        set(value) {
            if (value != null) {
                put("user", value)
            }
        }

    /**
     * Has no key of its own: it reads and writes "feelingName", so it always equals feelingName.
     */
    var feelingTypeString: String?
        get() = get("feelingName") as? String
        set(value) {
            feelingName = value
        }

    enum class FeelingType {
        Great, Alright, Struggling
    }

    /**
     * Returns null when no name is stored or when the name matches no constant by exact,
     * case-sensitive comparison.
     */
    fun feelingType(): FeelingType? {
        return FeelingType.values()
            .find { it.name == feelingTypeString }
    }
}
