/*
 * Lists top users: it asks the shared TopUserViewModel to load its list once, then shows a loading
 * image while that list is empty and a padded scrolling column of user cells otherwise. It keeps
 * no state of its own.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.TopUser

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage
import com.mibenia.composetemplate.view.ui.components.User.UserCell.UserCell
import com.mibenia.composetemplate.view.ui.components.User.ViewModel.TopUserViewModel

import unnamed.rememberUserViewModel

@Composable
public fun TopUserScreen(navController: NavController): Unit {
  // Keyed on Unit, the load runs once per entry into composition, not on each recomposition.
  LaunchedEffect(Unit) {
    TopUserViewModel.shared.loadList()
  }
  Column(modifier = Modifier, verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start) {
    // An empty list counts as still loading, so a load that returns no users leaves the loading
    // image showing.
    AnimatedVisibility(visible = TopUserViewModel.shared.list.isEmpty()) {
      LoadingWithImage(visible = TopUserViewModel.shared.list.isEmpty())
    }
    LazyColumn(modifier = Modifier.padding(horizontal = 10.dp)) {
      val list = TopUserViewModel.shared.list
      // Each user cell shows actions and a comment count.
      items(list) { item ->
        UserCell(userViewModel = item.rememberUserViewModel(),
            navController = navController, showActions = true,
            showCommentCount = true, modifier =
            Modifier.padding(vertical = 5.dp))
      }
    }
  }
}
