/*
 * Provides a shared list view model for top users on ListViewModel with the TopUser query, turning
 * off live querying and creation-date ordering.
 */
package com.mibenia.composetemplate.view.ui.components.User.ViewModel

import com.mibenia.composetemplate.model.Query.QueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ListViewModel

class TopUserViewModel(): ListViewModel<User>(QueryType.TopUser) {
  companion object {
      var shared = TopUserViewModel()
  }

  override var enableLiveQuery: Boolean = false
  override var orderByCreatedAt: Boolean = false

}
