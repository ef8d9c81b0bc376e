/*
 * Draws a user header: a profile image with a rounded pill laid over it, showing the name, a
 * comment count, time captions and action icons, and a tap anywhere on it opens that user's
 * profile. CreatorView reads all of this from a UserViewModel, which callers can get from
 * rememberUserViewModel so that one user id maps to one instance in User.viewModels. When the id
 * changes, CreatorView runs the view model's onAppear on a background dispatcher. The generic o is
 * passed through untouched into the user actions modal.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.utility.getTimeAgo
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.Comment.ReplyIcon
import com.mibenia.composetemplate.view.ui.components.HorizontalSpacer
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import com.mibenia.composetemplate.view.ui.components.User.UserActions.BottomSheetOpenIcon
import com.mibenia.composetemplate.view.ui.components.User.UserInfoText.UsernameText
import com.mibenia.composetemplate.view.ui.navigation.NavigateToUserProfile
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun <T> CreatorView(
    vm: UserViewModel,
    navController: NavController,
    date: Date? = null,
    modifier: Modifier = Modifier,
    o: T,
    canReply: Boolean = false,
    commentRoot: CommentViewModel? = null,
) {
    // The scope is tied to this composable, so a navigation still running is cancelled if the
    // header leaves composition.
    val scope = rememberCoroutineScope()
    Box(
        modifier = modifier
            .padding(2.dp)
            .clickable {
                scope.launch {
                    NavigationActions.NavigateToUserProfile(vm.data, navController)
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Box stacks its children, so the image and the Row below share the same start corner
        // instead of sitting side by side.
        ProfileImage(
            size = 60,
            imageUrl = vm.imageUrl,
            modifier = Modifier.size(50.dp),
        )
        Row (
            modifier = Modifier.padding()
        ) {
            // Without this spacer the pill would be drawn from the Box's start edge, directly over
            // the profile image.
            HorizontalSpacer(40)
            Row(
                modifier = Modifier
                    .background(
                        color = MaterialTheme.colorScheme.background,
                        shape = CircleShape
                    )
                    .padding(8.dp),
            ) {
                Column(
                    modifier = Modifier
                        .height(40.dp)
                ) {
                    Row {
                        UsernameText(
                            text = vm.username ?: "Username",
                            fontSize = 14.0,
                        )
                        VerticalDivider(
                            Modifier
                                .height(20.dp)
                                .padding(4.dp)
                        )
                        // The heart badge shows vm.totalComments as a plain integer, for example 0
                        // renders as "0".
                        HeartCount(vm.totalComments)
                    }
                    Row {
                        // Either sobrietyDate or its formatted text can be null; in both cases no
                        // caption is drawn and this row stays empty.
                        vm.sobrietyDate?.getTimeAgo()?.let {
                            Caption(
                                text = "Got Sober $it"
                            )
                        }
                    }
                }
                Column(
                    modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End
                ) {
                    Row {
                        // ReplyIcon takes a non-null CommentViewModel, so both checks are needed,
                        // and canReply alone shows nothing without a commentRoot.
                        if (canReply && commentRoot != null) {
                            ReplyIcon(commentRoot)
                            Spacer(Modifier.width(5.dp))
                        }
                        // Remembered, so the sheet state a tap sets outlives the next recomposition.
                        BottomSheetOpenIcon<T>(
                            modalVM = remember(o) { ModalViewModel.UserActionsModalViewModel(
                                navController,
                                o
                            ) }
                        )
                    }
                    // getTimeAgo(true) can return null, and then "Just Now" is shown; with no date
                    // at all the caption is left out.
                    date?.let {
                        Caption(
                            text = it.getTimeAgo(true)
                                ?: "Just Now"
                        )
                    }
                }
            }
        }
    }
    // Keyed on the id, so onAppear runs again only when a different user is shown, and the effect
    // is cancelled if the header leaves composition.
    LaunchedEffect(key1 = vm.id) {
        // Runs onAppear on Dispatchers.Default, so its work stays off the main thread while
        // composition continues.
        withContext(Dispatchers.Default) { vm.onAppear() }
    }
}

@Composable
fun HeartCount(count: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = count.toString(),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
        // The icon is fixed at 12.dp to match the 12.sp count text beside it, and the 0.7f alpha
        // softens the red.
        Icon(
            Icons.Filled.Favorite,
            "Heart Icon",
            Modifier.size(12.dp),
            Color.Red.copy(alpha = 0.7f)
        )
    }
}

// Reuses one shared view model per user id.
@Composable
fun User.rememberUserViewModel(): UserViewModel {
    // A user with no objectId falls back to the key "", so all such users share one cached view
    // model.
    val id = objectId ?: ""
    // The cached instance is built from the first User seen for this id, and later User objects
    // with the same id get that same view model.
    return remember(id) {
        // The lookup and the insert happen under one lock on the map, so callers that lock it as
        // this block does cannot create two view models for one id.
        synchronized(User.viewModels) {
            User.viewModels.getOrPut(id) {
                UserViewModel(this)
            }
        }
    }
}
