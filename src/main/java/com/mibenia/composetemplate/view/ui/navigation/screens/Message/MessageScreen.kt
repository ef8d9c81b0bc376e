/*
 * Shows one channel's messages in a scrolling list, with a text field at the bottom for sending
 * and a brief typing notice for the other user. Entries with typing set to false are the visible
 * messages, while entries with typing set to true only drive the notice. Three effects watch the
 * view model's list: one scrolls when the message count changes, one shows the notice, and one
 * loads the list and marks it read on entry. A failed send is reported as a short Toast.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Message

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Channel.ViewModel.ChannelViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.TextLimit
import com.mibenia.composetemplate.view.ui.components.Message.MessageCell
import com.mibenia.composetemplate.view.ui.components.keyboards.KeyboardContainer
import com.mibenia.composetemplate.view.ui.components.keyboards.MessageTextField
import kotlinx.coroutines.delay
import unnamed.rememberUserViewModel

@Composable
fun MessageScreen(navController: NavController, channelViewModel: ChannelViewModel){
    val listState = rememberLazyListState()
    // Held across recompositions so the typing effect below can switch the notice on and off.
    val showTypingIndicator = remember { mutableStateOf(false) }
    // Null when notMeUser returns null, in which case the indicator shows a blank name.
    val notMeUser = channelViewModel.data.notMeUser()?.rememberUserViewModel()



    Scaffold(bottomBar = {
        Column {
            if (showTypingIndicator.value) {
                TypingIndicator(notMeUser)
            }
            // The typed text goes to sendMessage, and any exception from it is shown as a short
            // Toast through the NavController's context.
            MessageTextField(text = channelViewModel.message, textType = TextLimit.type.MESSAGE, onSend = {
                channelViewModel.sendMessage(it) { exception ->
                    Toast.makeText(navController.context, exception.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            })

        }


    }) {
        KeyboardContainer() {
            Column(modifier = Modifier.padding(it)){
                Divider(modifier = Modifier
                            .height(1.dp)
                            ,
                      )
                Column() {


                Spacer(modifier = Modifier.weight(1f))

                LazyColumn(modifier = Modifier.padding(horizontal = 5.dp), state = listState) {
                    // Typing placeholders are filtered out and the order is reversed, so a view
                    // model list of A, B, C is drawn as C, B, A.
                    this.items((channelViewModel.messageListViewModel.list.filter { it.typing == false }).reversed()) {
                        MessageCell(message = it)
                    }

                }

                    Divider(modifier = Modifier
                        .height(1.dp)
                        )
                }
            }
        }

    }

    // Keyed on the count of non-typing messages, so this restarts only when that count changes,
    // not on every recomposition.
    LaunchedEffect((channelViewModel.messageListViewModel.list.filter{it.typing == false}).size){
        val filteredList = channelViewModel.messageListViewModel.list.filter { it.typing == false }
        if(filteredList.isNotEmpty()){
            // With 3 visible messages this scrolls to index 2, the bottom row, which holds the
            // first entry of the view model's list because of the reversal above.
            listState.animateScrollToItem(filteredList.size - 1)
        }
    }

    // Shows the typing indicator briefly when someone else started typing within the last 1.5 seconds
    LaunchedEffect((channelViewModel.messageListViewModel.list.filter{it.typing == true}).size) {

        (channelViewModel.messageListViewModel.list.filter { it.typing == true && it.creator?.objectId != User.current()?.objectId }.firstOrNull())?.let { message->
                message.createdAt?.let {
                    // Only a typing entry created less than 1500 ms ago shows the notice; one
                    // created 400 ms ago shows it, one created 2 seconds ago is ignored.
                    if (System.currentTimeMillis() - it.time < 1500) {
                        showTypingIndicator.value = true
                        // The finally block hides the notice even when the delay is cancelled
                        // because the typing count changed, and the restarted effect may then show
                        // it again.
                        try {
                            delay(1500)
                        } finally {
                            showTypingIndicator.value = false
                        }
                    }
                }
        }


    }

    // The Unit key runs this once when the screen enters composition, loading the list before
    // setLastRead is called.
    LaunchedEffect(key1 = Unit) {
        channelViewModel.messageListViewModel.loadList()
        channelViewModel.setLastRead()
    }


}

// Shown above the text field while the other user is typing.
@Composable
fun TypingIndicator(user: UserViewModel?) {
    Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        ProfileImage(size = 24, imageUrl = user?.smallImageUrl)
        Spacer(modifier = Modifier.width(6.dp))
        // A null user or username still yields the text " is typing...".
        Caption(text = "${user?.username ?: ""} is typing...")
    }
}
