package com.mibenia.composetemplate.view.ui.components.Notifications

// Default content type: every item gets none.
internal object NotificationsListNullContentType : (Any?) -> Any? {
    /**
     * Every item then shares the single content type null, whatever its value.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
