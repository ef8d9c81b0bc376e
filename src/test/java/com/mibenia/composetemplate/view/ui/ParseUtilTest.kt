/*
 * Checks removeObject on a list of Parse objects, using objects made without data so that no
 * backend call is needed.
 */
package com.mibenia.composetemplate.view.ui

import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.model.Post.Post
import com.parse.ParseObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ParseUtilTest {
    /** A live-query DELETE hands over a new instance of the object: it is matched by objectId. */
    @Test
    fun removeObjectMatchesByObjectId() {
        initParse()
        val list = mutableListOf(ParseObject.createWithoutData(Post::class.java, "a"), ParseObject.createWithoutData(Post::class.java, "b"))
        // A new instance with id "a", not the one already in the list: only a match by objectId
        // removes it, so a match by reference would leave both entries.
        list.removeObject(ParseObject.createWithoutData(Post::class.java, "a"))
        assertEquals(listOf("b"), list.map { it.objectId })
    }
}
