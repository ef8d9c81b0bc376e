package com.mibenia.composetemplate.utility

class TextLimit {
  enum class type{
    POST, COMMENT, MESSAGE
  }

  companion object {

  }
}

/** The most characters a text of [type] may hold. */
fun TextLimit.Companion.getLimit(type: TextLimit.type): Int = when (type) {
  TextLimit.type.POST -> 2000
  TextLimit.type.COMMENT -> 1000
  TextLimit.type.MESSAGE -> 1000
}
