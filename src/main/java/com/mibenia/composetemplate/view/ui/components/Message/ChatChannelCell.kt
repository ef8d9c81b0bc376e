package com.mibenia.composetemplate.view.ui.components.Message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import com.mibenia.composetemplate.view.ui.components.User.UserInfoText.UsernameText
import com.mibenia.composetemplate.view.ui.navigation.NavigationScreens
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

// One conversation: the other user's picture and name, the last message, and the unread mark.
@Composable
fun ChatChannelCell(chatChannel: Channel, navHostController: NavController) {
    // Caches the channel's view model in Channel.vms, where the message route looks it up; a live update of the channel
    // refreshes its states, so the last message and time are read from there.
    val viewModel = chatChannel.rememberViewModel()
    Row(
        modifier = Modifier
            .padding(vertical = 6.dp)
            .clickable { navHostController.navigateOnMainThread("${NavigationScreens.MessageScreen}/${chatChannel.objectId}") },
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProfileImage(size = 50, imageUrl = chatChannel.notMeProPic())
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            UsernameText(text = chatChannel.notMeUsername() ?: "")
            Caption(text = viewModel.lastMessage.value ?: "", maxLines = 1)
        }
        viewModel.lastSent.value?.let { NewMessageIndicator(viewModel.data.checkIfSeen(), it) }
    }
}
