// Stands in for klibnotion's EmojiOrFile (a page or database icon: an Emoji or a File).
package org.jraf.klibnotion.model.base

interface EmojiOrFile
