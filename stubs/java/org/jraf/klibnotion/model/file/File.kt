// Stands in for klibnotion's File (a Notion file object, hosted or external; url is where it is).
package org.jraf.klibnotion.model.file

import org.jraf.klibnotion.model.base.EmojiOrFile

data class File(val url: String) : EmojiOrFile
