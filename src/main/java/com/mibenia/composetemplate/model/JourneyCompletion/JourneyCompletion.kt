/*
 * Maps a Parse "JourneyCompletion" record, one per journey a user finishes, onto typed properties
 * over its stored keys. Nullable setters skip null, so inputs left unset stay absent from the
 * record; isSuperJourney is the one property that always writes. The empty companion exists so
 * that extension functions such as getJourneyCompletionsForUser can attach to it.
 */
package com.mibenia.composetemplate.model.JourneyCompletion

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseClassName
import com.parse.ParseObject

import java.util.Date

/**
 * The class name is registered with Parse, so queries on JourneyCompletion::class.java target the
 * "JourneyCompletion" class.
 */
@ParseClassName("JourneyCompletion")
class JourneyCompletion() : ParseObject() {
    var notionID: String?
        get() = getString("notionID")
        set(value) {
            put("notionID", value ?: return)
        }
    var abTestID: String?
        get() = getString("abTestID")
        set(value) {
            put("abTestID", value ?: return)
        }

    /**
     * The safe cast gives null if the stored user is not the app's User subclass.
     */
    var user: User?
        get() = getParseUser("user") as? User
        set(value) {
            put("user", value ?: return)
        }

    var post: Post?
        get() = getParseObject("post") as? Post
        set(value) {
            put("post", value ?: return)
        }

    var comment: Comment?
        get() = getParseObject("comment") as? Comment
        set(value) {
            put("comment", value ?: return)
        }

    var journeyTitle: String?
        get() = getString("journeyTitle")
        set(value) {
            put("journeyTitle", value ?: return)
        }

    var parentJourneyId: String?
        get() = getString("parentJourneyId")
        set(value) {
            put("parentJourneyId", value ?: return)
        }

    /**
     * Read through getMap, which yields null when the stored value is missing or is not a map.
     */
    var insurance: Map<String, Any>?
        get() = getMap("insurance")
        set(value) {
            put("insurance", value ?: return)
        }

    var journeyDict: Map<String, Any?>?
        get() = getMap("journeyDict")
        set(value) {
            put("journeyDict", value ?: return)
        }

    /**
     * getBoolean gives false for a missing key, so an unset optIn reads as false, not null.
     */
    var optIn: Boolean?
        get() = getBoolean("optIn")
        set(value) {
            put("optIn", value ?: return)
        }

    var nextJourneyOptions: List<String>?
        get() = getList("nextJourneyOptions")
        set(value) {
            put("nextJourneyOptions", value ?: return)
        }

    /**
     * saveJourneyCompletion fills soberDate from its date argument and this field from the user's
     * sobrietyDate at the time of completion.
     */
    var currentSobrietyDate: Date?
        get() = getDate("currentSobrietyDate")
        set(value) {
            put("currentSobrietyDate", value ?: return)
        }

    var soberDate: Date?
        get() = getDate("soberDate")
        set(value) {
            put("soberDate", value ?: return)
        }

    var birthday: Date?
        get() = getDate("birthday")
        set(value) {
            put("birthday", value ?: return)
        }

    var unlocks: List<String>?
        get() = getList("unlocks")
        set(value) {
            put("unlocks", value ?: return)
        }

    /**
     * The type is non-null, so false is written explicitly rather than skipped.
     */
    var isSuperJourney: Boolean
        get() = getBoolean("isSuperJourney")
        set(value) {
            put("isSuperJourney", value)
        }
    var insurerData: Map<String, Any?>?
        get() = getMap("insurerData")
        set(value) {
            put("insurerData", value ?: return)
        }

    companion object
}
