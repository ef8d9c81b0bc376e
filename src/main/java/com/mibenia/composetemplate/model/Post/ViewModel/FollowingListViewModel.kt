/*
 * Keeps a shared feed of posts from followed users in step with the current user's following list.
 * On construction it hooks the count-change listener of that list, and each change rebuilds the
 * Following query from the followed users and reloads in the background.
 */
package com.mibenia.composetemplate.model.Post.ViewModel

import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Query.PostQueryType
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.SafePrint
import com.parse.ParseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FollowingListViewModel : PostListViewModel(PostQueryType.Following(listOf())) {

    companion object {
        val shared = FollowingListViewModel()
    }

    var userList : List<ParseUser> = listOf()
    init {
        UserViewModel.current()?.followingListViewModel?.countChangedListener = {
            SafePrint("FollowingListViewModel: onChangeOfCountListener")
            onChangeOfFollowing()
        }
    }

    private fun onChangeOfFollowing() {
        val ne = UserViewModel.current()?.followingListViewModel?.list?.mapNotNull { it.following } ?: listOf()
        // The reload is skipped only when the followed users are unchanged and no posts are loaded
        // yet.
        if(userList == ne && list.isEmpty())
            return
        userList = ne
        query = PostQueryType.Following(userList).query
        viewModelScope.launch(Dispatchers.Default) {
            loadList()
        }
    }

    override var enableLiveQuery: Boolean = false
}
