// Stands in for klibnotion's Emoji (an emoji icon; value is the emoji character(s)).
package org.jraf.klibnotion.model.emoji

import org.jraf.klibnotion.model.base.EmojiOrFile

data class Emoji(val value: String) : EmojiOrFile
