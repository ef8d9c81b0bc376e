/*
 * Wraps a Parse-backed page whose tags name eligibility conditions and whose "Value" string
 * supplies the parameter each condition tests. qualifierTypeList turns the tags into QualifierType
 * entries, and checkIfQualified walks them against a User. The two list extensions at the end
 * split qualifiers by that result. QualifierDataObject copies the fields into a flat string map
 * and can be rebuilt from one.
 */
package com.mibenia.composetemplate.model.Notion.Page.Qualifier

import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.daysSober
import com.parse.ParseObject

class QualifierModel(parseObject: ParseObject) : ParseNotionPage(parseObject) {

    val value: String? = parseObject.getString("Value")
    val definition: String? = parseObject.getString("Definition")

    /**
     * Tags are matched exactly and case-sensitively. Unknown tags are dropped, while repeats and
     * tag order are kept, so checkIfQualified may evaluate one type twice.
     */
    fun qualifierTypeList(): List<QualifierType> {
        val qualifiers = mutableListOf<QualifierType>()
        for (tag in tags.orEmpty()) {
            when (tag) {
                "State" -> qualifiers.add(QualifierType.State)
                "Country" -> qualifiers.add(QualifierType.Country)
                "TimeSoberLessThan" -> qualifiers.add(QualifierType.TimeSoberLessThan)
                "TimeSoberGreatThan" -> qualifiers.add(QualifierType.TimeSoberGreatThan)
                "PostCountLessThan" -> qualifiers.add(QualifierType.PostCountLessThan)
                "PostCountGreaterThan" -> qualifiers.add(QualifierType.PostCountGreaterThan)
                "CommentCountGreaterThan" -> qualifiers.add(QualifierType.CommentCountGreaterThan)
                "Everyone" -> qualifiers.add(QualifierType.Everyone)
            }
        }
        return qualifiers
    }

    fun toQualifierDataObject(): QualifierDataObject {
        return QualifierDataObject(this)
    }

    // Each qualifier overwrites the result, so the last one in the list decides.
    fun checkIfQualified(user: User): Boolean {
        // With no recognised tags the loop never runs and the result is false, so an untagged
        // qualifier passes no user.
        var qualified = false
        for (qualifier in qualifierTypeList()) {
            // Set to true first so that Everyone, which changes nothing, counts as a pass.
            qualified = true
            when (qualifier) {
                QualifierType.State -> {
                    println("THE USER REGION IS " + user.region)
                    // Non-US users fail outright here and the loop ends, whatever qualifiers
                    // follow.
                    if (user.countryCode != "US") return false
                    println("checking qualifier for state " + qualifier.name + " " + value)
                    // This is a substring test on the whole value: with value "CA, NY" and
                    // regionCode "NY" the check passes. A missing region code falls back to "XX",
                    // which passes only if the value contains that text.
                    qualified = value?.contains(user.regionCode ?: "XX") ?: false
                }

                QualifierType.Country -> {
                    qualified = user.countryCode == value
                }

                QualifierType.TimeSoberLessThan -> {
                    // Every numeric case parses value as an Int, and a null or non-numeric value
                    // becomes 0. For example, value "30" with 12 days sober gives 12 < 30, so the
                    // check passes.
                    qualified = user.daysSober() < (value?.toIntOrNull() ?: 0)
                }

                QualifierType.TimeSoberGreatThan -> {
                    qualified = user.daysSober() > (value?.toIntOrNull() ?: 0)
                }

                QualifierType.PostCountLessThan -> {
                    qualified = user.postCount < (value?.toIntOrNull() ?: 0)
                }

                QualifierType.PostCountGreaterThan -> {
                    qualified = user.postCount > (value?.toIntOrNull() ?: 0)
                }

                QualifierType.CommentCountGreaterThan -> {
                    qualified = (user.totalComments ?: 0) > (value?.toIntOrNull() ?: 0)
                }

                QualifierType.Everyone -> {}
            }

        }
        return qualified
    }

    companion object


    class QualifierDataObject {
        var id: String
        var name : String? = null
        var value: String? = null
        var  qualifierType: List<QualifierType> = arrayListOf()
        var description: String? = null

        constructor(qualifier: QualifierModel) {
            id = qualifier.id
            println("Qualifier name is " + qualifier.name)
            name = qualifier.name
            value = qualifier.value
            qualifierType = qualifier.qualifierTypeList()
            description = qualifier.definition
        }

        /**
         * Reverses toMap, but fields written as empty strings come back as "" rather than null. An
         * empty qualifierType string splits to [""], which matches no entry and yields an empty
         * list.
         */
        constructor(fromMap: Map<String, String>) {
            id = fromMap["id"] ?: ""
            name = fromMap["name"]
            value = fromMap["value"]
            // The ", " separator matches toMap. Names that match no QualifierType are skipped.
            qualifierType = fromMap["qualifierType"]?.split(", ")?.mapNotNull {
                QualifierType.entries.firstOrNull { type -> type.name == it }
            }.orEmpty()
            description = fromMap["description"]
        }

        fun toMap(): Map<String, String> {
            return mapOf(
                "id" to (id ?: ""),
                "name" to (name ?: ""),
                "value" to (value ?: ""),
                "qualifierType" to qualifierType.joinToString(", "),
                "description" to (description ?: "")
            )
        }
    }

}

/**
 * Keeps the qualifiers the user passes; disQualified keeps the rest, so together they partition
 * the list.
 */
fun List<QualifierModel>.qualifiedFilter(user: User): List<QualifierModel>  {
   return this.filter { qualifier -> qualifier.checkIfQualified(user) }
}

fun List<QualifierModel>.disQualified(user: User): List<QualifierModel>  {
    return this.filter { qualifier -> !qualifier.checkIfQualified(user) }
}
