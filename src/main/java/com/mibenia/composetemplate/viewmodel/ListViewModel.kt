/*
 * Keeps a Compose-observable list of Parse objects for one query type, filled by finds on a shared
 * query and kept current by a Parse LiveQuery subscription. safeInitializeQuery, onAppear and
 * loadListIfNecessary all lead to loadList, which subscribes, lets subclasses adjust the query
 * through modifyQuery, then merges results with addUnique. Live create and update events refetch
 * the object before merging, and deletes remove it. Count changes reach countChangedListener on
 * the main thread through onChangeOfCount, and the open flags let subclasses change how results
 * are merged.
 */
package com.mibenia.composetemplate.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.FollowingListViewModel
import com.mibenia.composetemplate.model.Query.QueryType
import com.mibenia.composetemplate.model.Query.findInBackground
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.addUnique
import com.mibenia.composetemplate.view.ui.removeObject
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.livequery.ParseLiveQueryClient
import com.parse.livequery.SubscriptionHandling
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ListViewModel<T: ParseObject> (val queryType: QueryType<T>): ViewModel() {
  var list = mutableStateListOf<T>()
  /**
   * Set by loadList; after that safeInitializeQuery does nothing unless clearIfNotInitial is true.
   */
  var didStartQuery = false
  /**
   * Shared by every load and by the live subscription, so modifyQuery and any limit change stay on
   * it for later loads.
   */
  var query: ParseQuery<T> = queryType.query
  /**
   * Holds the exact instance that was subscribed, so unsubscribing still targets it if query is
   * reassigned.
   */
  var subscribedQuery: ParseQuery<T>? = null
  var subscription: SubscriptionHandling<T>?  = null
  var isLoading = mutableStateOf(false)
  open val enableUpdates = true
  var countChangedListener: (() -> Unit)? = null
  /**
   * When true, network results replace the list and already loaded ids are not excluded from the
   * find.
   */
  open val replaceContentsOfList = false
  open val shuffled = false
  /**
   * When false, onUpdate still refreshes view models but does not insert the object into the list.
   */
  open var appendUpdatesToMain = true
  open var enableLiveQuery = true
  open var orderByCreatedAt = true

  open fun safeInitializeQuery(clearIfNotInitial: Boolean = false) {
    if (didStartQuery && !clearIfNotInitial) {
      return
    }
    // A non-empty list skips the first load, unless clearIfNotInitial drops it (loaded for a previous
    // user, say) and its subscription, and loads again.
    if (list.isNotEmpty() && !clearIfNotInitial) {
      return
    }
    viewModelScope.launch(Dispatchers.Main) {
      // Clearing also drops the subscription, so the setLiveQuery call inside loadList subscribes
      // again instead of returning early.
      if (clearIfNotInitial) { list.clear(); onDisappear() }
      loadList(null)
    }
  }

  open fun modifyQuery() {
    //override in classed subclasses to modify the query, especially adding whereKeys before the query runs
  }

  /**
   * Reached from live UPDATE events after the object has been refetched.
   */
  open fun onUpdate(parseObject: T) {
    if (!enableUpdates) {
      return
    }
    SafePrint("should handle update for ${queryType.name} ${parseObject.objectId}")
    viewModelScope.launch(Dispatchers.Main) {
      (parseObject as? SafeInitializeVM)?.let {
        it.initializeVM(callback = {})
        println("view model updated for ${queryType.name} ${parseObject.objectId}, last message is ${parseObject.get("lastMessage")}")
      }
      if (parseObject is Post) {
        val count = parseObject.commentCount ?: 0
        parseObject.safeGetViewModel {
          // Only raises the count. If the view model shows 5, an object with 3 leaves it at 5,
          // while an object with 7 sets it to 7.
          if (it.commentCount.value != count && count > it.commentCount.value) {
            it.commentCount.value = count
          }
        }
      }
      if (!appendUpdatesToMain) {
        return@launch
      }
      list.addUnique(objects = listOf(parseObject), orderByCreatedAt = orderByCreatedAt, viewModel = this@ListViewModel, onCompletion = {
        this@ListViewModel.onChangeOfCount()
      })
    }
  }

  open fun onAppear() {
    // Runs a load on every appearance, whatever didStartQuery says. Ids already in the list are
    // excluded from the find unless replaceContentsOfList is set.
    viewModelScope.launch(Dispatchers.Default) {
      loadList()
    }
  }

  open fun onChangeOfCount() {
    println("on change of count for ${queryType.name}, count is ${list.size}")
    viewModelScope.launch(Dispatchers.Main) {
      countChangedListener?.invoke()
    }
  }

  fun onDisappear() {
    unsubscribeLiveQuery()
  }

  /**
   * Acts only while a subscription exists. Both fields are reset so a later setLiveQuery can
   * subscribe again.
   */
  private fun unsubscribeLiveQuery() {
    subscription?.let {
      subscribedQuery?.let { subscribed ->
        ParseLiveQueryClient.Factory.getClient().unsubscribe(subscribed)
      }
      subscribedQuery = null
      subscription = null
      println("unsubscribed live query for ${queryType.name}")
    }
  }

  fun setLiveQuery() {
    println("${queryType.name}: running set live query with enableLiveQuery: ${enableLiveQuery}")
    if (!enableLiveQuery) {
      return
    }
    // A second call keeps the existing subscription. FollowingListViewModel always unsubscribes
    // and subscribes again with the current query.
    if (subscription != null && this !is FollowingListViewModel) {
      return
    }
    unsubscribeLiveQuery()
    subscribedQuery = query
    subscription = ParseLiveQueryClient.Factory.getClient().subscribe(query)
    println("setting live query for ${queryType.name}")
    subscription?.handleEvents { query, event, obj ->
      when (event.name.uppercase()) {
        // LiveQuery sends pointers unfetched, so the new object is read through the list's query (its includes) first.
        "CREATE" -> ParseQuery(query).whereEqualTo("objectId", obj.objectId).getFirstInBackground { fetched, e ->
          fetched?.let {
            list.addUnique(objects = listOf(it), orderByCreatedAt = orderByCreatedAt, viewModel =  this, onCompletion = { onChangeOfCount() })
          }
        }
        "DELETE" -> {
          // Deletes need no refetch: the event object goes straight to removeObject, and then the
          // count listener fires.
          list.removeObject(obj)
          onChangeOfCount()
        }
        // Updates are read the same way, so the updated copy keeps its included pointers.
        "UPDATE" -> ParseQuery(query).whereEqualTo("objectId", obj.objectId).getFirstInBackground { fetched, e ->
          fetched?.let { onUpdate(it) }
        }
      }
    }
  }

  open suspend fun loadList(skip: Int? = null, search: String? = null, limit: Int? = null) {
    withContext(Dispatchers.IO) {
      isLoading.value = true
      // Subscribes before this load's find, using the shared query object.
      setLiveQuery()
      modifyQuery()
      isLoading.value = true
      didStartQuery = true
      // Ids are captured before the find. With a and b listed, the load asks only for objectId not
      // in {a, b}.
      val existing = list.map { it.objectId }.toSet()
      // The limit is written onto the shared query, so it also applies to later loads.
      limit?.let { query.limit = it }
      // Unless the list is replaced, only objects not already in the list are fetched. An empty list
      // gives an empty exclusion set.
      val loadQuery = ParseQuery(query)
      // The content constraint goes on this load's copy only, not on the shared query that later
      // loads and the live subscription use.
      if (search != null) {
        loadQuery.whereContains("content", search)
      }
      if (!replaceContentsOfList) {
        loadQuery.whereNotContainedIn("objectId", existing)
      }
      // Takes two callbacks, the first logged as the local result and the second as the network
      // result. Each one clears isLoading on Main.
      loadQuery.findInBackground(true, { list, e ->
        viewModelScope.launch(Dispatchers.Main) {
          this@ListViewModel.isLoading.value = false
        }
        if (e != null) {
          println("ERROR LOADING FOR LOCAL QUERY: ${queryType.name} ${e.localizedMessage}")
        }
        // A null or empty result, including on error, leaves the list as it is.
        if (list != null && list.isNotEmpty()) {
          this@ListViewModel.list.addUnique(objects = list, orderByCreatedAt = orderByCreatedAt, viewModel = this@ListViewModel, shuffled = shuffled, onCompletion = {
            onChangeOfCount()
          })
          println("LOADED FOR LOCAL QUERY: ${queryType.name} ${this@ListViewModel.list.size}")
        }
      }, { list, e ->
        viewModelScope.launch(Dispatchers.Main) {
          this@ListViewModel.isLoading.value = false
        }
        if (e != null) {
          println("ERROR LOADING FOR QUERY: ${queryType.name} ${e.localizedMessage}")
        }
        if (list != null && list.isNotEmpty()) {
          viewModelScope.launch(Dispatchers.Main) {
            // The network result becomes the whole list, so 3 shown items and 2 returned leave 2.
            if (replaceContentsOfList) {
              this@ListViewModel.list.clear()
              this@ListViewModel.list.addAll(list)
            } else {
              this@ListViewModel.list.addUnique(objects = list, orderByCreatedAt = orderByCreatedAt, viewModel = this@ListViewModel, shuffled = shuffled, onCompletion = {
                onChangeOfCount()
              })
            }
          }
          println("LOADED FOR NETWORK QUERY: ${queryType.name} ${this@ListViewModel.list.size}")
        }
      })
    }
  }

  open fun loadListIfNecessary(limit: Int? = null) {
    // Loads when the list is empty or holds exactly 10 items. With 11 it returns without loading.
    if (list.isNotEmpty() && list.size != 10) {
      return
    }
    // Set on the shared query before the load, so later loads keep this limit.
    limit?.run {
      query.limit = this
    }
    viewModelScope.launch {
      withContext(Dispatchers.Default) {
        loadList(skip = null)
      }
    }
  }
}
