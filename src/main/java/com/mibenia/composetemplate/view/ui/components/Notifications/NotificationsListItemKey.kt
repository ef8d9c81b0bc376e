/*
 * Turns a key function over User into one over list positions, so items can be keyed by index.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import com.mibenia.composetemplate.model.User.User

internal class NotificationsListItemKey(
    private val key: (User) -> Any,
    private val items: List<User>
) : (Int) -> Any {
    /**
     * An out-of-range p1 throws instead of yielding a key.
     */
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
