package com.mibenia.composetemplate.view.ui.components.Notifications

// Default content type: every item gets none.
internal object NotificationsListNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument and is stateless, so one instance serves every list.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
