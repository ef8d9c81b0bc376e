package com.mibenia.composetemplate.utility

class TextLimit {
  enum class type{
    POST, COMMENT, MESSAGE
  }

  companion object {

  }
}
