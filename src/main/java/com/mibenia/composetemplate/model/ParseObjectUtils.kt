package com.mibenia.composetemplate.model

/**
 * Holds nothing itself; its companion receives the Parse helper extensions.
 */
class ParseObjectUtils {
    companion object {
    }
}
