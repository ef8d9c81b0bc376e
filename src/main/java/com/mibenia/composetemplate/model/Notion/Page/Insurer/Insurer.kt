/*
 * Builds an insurer from a Parse object: the base class is set up from the same object, then the
 * "Type" list and "Health_Insurers" name are read, and the values are printed.
 */
package com.mibenia.composetemplate.model.Notion.Page.Insurer

import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.parse.ParseObject

class Insurer(parseObject: ParseObject) : ParseNotionPage(parseObject) {
    var type: List<String>? = null
    var insurerName: String? = null

    init {
        type = parseObject.getList("Type")
        insurerName = parseObject.getString("Health_Insurers")
        println("Name: $name")
        println("Type: $type")
    }


    companion object {
    }
}
