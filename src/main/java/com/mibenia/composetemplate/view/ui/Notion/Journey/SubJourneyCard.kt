/*
 * Renders one sub-journey as a card: a header with its icon and progress ring, title, completion
 * percentage and completion mark, then the user's own story or sobriety chart, other members'
 * posts and, once the step is done, the unlocked resource. Each section gets its own
 * SubJourneyViewModel through viewModelForSubJourney() and observes its flows as Compose state.
 * rememberMostRecentJourneyCompletions gathers completions, posts and the sober date on the IO
 * dispatcher and exposes them as one derived snapshot. Post cards load their PostViewModel under
 * the shared vmMutex, so those loads run one at a time.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.SubJourneyViewModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.rememberIsCompleted
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.rememberTotalUserCompletionState
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.WebViewScreen
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.SoberTimeViewModel
import com.mibenia.composetemplate.utility.getTimeAgo
import com.mibenia.composetemplate.view.ui.Notion.Cells.Unlocks.CellForUnlock
import com.mibenia.composetemplate.view.ui.Notion.Components.FullVideoPlayer
import com.mibenia.composetemplate.view.ui.Notion.Components.Instructions
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.EmojiLarge
import com.mibenia.composetemplate.view.ui.components.LoadingIndicator
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.TimeTracker.SoberTimeBarChart
import com.mibenia.composetemplate.view.ui.navigation.NavigateToPostDetail
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Date

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubJourneyCard(subJourneyModel: SubJourneyModel, modifier: Modifier = Modifier, isSelected: Boolean = false, navController: NavController) {

    // The with receiver supplies the unlock shown in the bottom sheet and is passed to
    // ReusableBottomSheet as this@with.
    with(ModalViewModel.ModalType.instructions) {
        // With skipPartiallyExpanded set, the sheet opens fully expanded rather than stopping at
        // half height.
        val modalState = rememberModalBottomSheetState(skipPartiallyExpanded = true)


        Box(modifier = modifier
            .background(MaterialTheme.colorScheme.surface)
            .fillMaxWidth()) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)) {
                Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {
                    subJourneyModel.emojiOrImage()
                    Box(modifier = Modifier.weight(1f)) {
                        Column {
                            Bold(subJourneyModel.titleLabel ?: "Next Journey")
                            // subJourneyChurn is treated as a fraction and truncated, so 0.456
                            // becomes 45%, not 46%.
                            Caption("${(subJourneyModel.subJourneyChurn * 100).toInt()}% members completed this journey", modifier = Modifier.padding(vertical = 4.dp))
                        }
                    }
                    subJourneyModel.IsCompletedCheckBox()
                }
                // The user argument is left at its default, User.current(), so this section shows
                // the signed-in user's own completions.
                subJourneyModel.MyJourneyCompletion(navController = navController)

                // No user is passed here, so the lookup runs with a null user, unlike the story
                // section above.
                subJourneyModel.SubJourneyPostExamples(navController)
                subJourneyModel.UnlockForJourney()
            }
            // The branches are checked in order: web first, then YouTube, and anything else falls
            // through to the instructions view.
            ReusableBottomSheet(this@with, modalState) {
                unlock.value.let {
                    it?.let { model ->
                        if (model.isWeb()) {
                            // A web unlock without a resourceUrl leaves the sheet empty.
                            model.resourceUrl?.let { url ->
                                WebViewScreen(url)
                            }
                        } else if (model.isYoutube()) {
                            FullVideoPlayer(model, navController)
                        } else {
                            Instructions(model)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows nothing until the step is complete and the unlock has loaded; both are observed as state,
 * so the section appears as soon as either one changes.
 */
@Composable
fun SubJourneyModel.UnlockForJourney() {
    val vm = viewModelForSubJourney()
    val isComplete = vm.rememberIsCompleted()
    val unlock = vm.rememberUnlock()

    if (isComplete.value.isComplete) {
        unlock.value?.let {
            Column(modifier = Modifier.padding(8.dp)) {
                Caption("You've unlocked the resource below by completing this step")
                CellForUnlock(it)
            }

        }
    }
}

/**
 * The fetch runs once per view-model instance and is skipped when an unlock is already held. The
 * result is read back from unlockModel, so callers recompose when the fetch lands.
 */
@Composable
fun SubJourneyViewModel.rememberUnlock(): State<UnlockModel?> {
    LaunchedEffect(key1 = this) {
        if (unlockModel.value == null)
            fetchUnlock()
    }

    return unlockModel.collectAsState()
}

/**
 * The state lists and values are remembered across recompositions and filled by the two effects
 * below. The caller gets a single derived state that changes whenever any of them is written.
 */
@Composable
fun rememberMostRecentJourneyCompletions(viewModel: SubJourneyViewModel, user: User? = null): State<JourneyCompletionResult> {
    val needsUpdate = remember { mutableStateOf(false) }
    val completions = remember { mutableStateListOf<JourneyCompletion>() }
    val completionState = rememberTotalUserCompletionState()
    val posts = remember { mutableStateListOf<Post>() }
    val soberDate = remember { mutableStateOf<Date?>(null) }
    // Only the first component of the total completion state is used; it restarts the fetch effect
    // below.
    val (isComplete, _) = completionState.value
    val isCompleted = viewModel.rememberIsCompleted()
    val mostRecent = viewModel.mostRecentJourneyCompletions.collectAsState()
    val myCompletions = viewModel.myJourneyCompletions.collectAsState()
    // This restarts whenever the collected recent or own completion lists change, so posts and
    // sober date are rebuilt from fresh data.
    LaunchedEffect(mostRecent.value, myCompletions.value, isCompleted) {
        // The update runs on the IO dispatcher, so the helper writes these snapshot lists and
        // values from a background thread.
        withContext(Dispatchers.IO) {
            updateMostRecentJourneyCompletions(
                needsUpdate,
                user,
                completions,
                posts,
                soberDate,
                viewModel,
                mostRecent,
                myCompletions
            )
        }
    }

    // The completions list is handed over so the fetch can read and fill the same list the result
    // is derived from.
    LaunchedEffect(viewModel, isComplete) {
        withContext(Dispatchers.IO) {
            fetchMostRecentJourneyCompletionsIfEmpty(completions, viewModel, user)
        }
    }

    // toList copies the lists, so readers get a stable snapshot instead of the live mutable lists.
    // With no remember keys, the derived state is created once per call site.
    return remember { derivedStateOf { JourneyCompletionResult(completions.toList(), posts.toList(), soberDate.value) } }
}

internal val mutex = Mutex()
/**
 * Shared by both post composables, so protectedViewModel calls for different posts across all
 * cards run one after another.
 */
val vmMutex = Mutex()

@Composable
fun Post.MyJourneyCompletion(navController: NavController) {
    val vm = remember { mutableStateOf<PostViewModel?>(null) }
    // Keyed on the post, so a different post in the same slot reloads its view model.
    LaunchedEffect(this) {
        vmMutex.withLock {
            vm.value = protectedViewModel()
        }
    }
    Row(modifier = Modifier
        .clip(MaterialTheme.shapes.medium)
        .clickable { NavigationActions.NavigateToPostDetail(this, navController) }) {
        Column(modifier = Modifier.padding(8.dp)) {
            AsyncImage(
                vm.value?.medium_image?.url ?: vm.value?.image?.url,
                contentDescription = "my image",
                modifier = Modifier.padding(vertical = 8.dp).fillMaxWidth().height(200.dp).clip(MaterialTheme.shapes.medium),
                contentScale = ContentScale.Crop
            )
            vm.value?.let {
                Text(it.content ?: "")
            }
            Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.People, contentDescription = "Check", modifier = Modifier.size(16.dp))
                (vm.value?.commentCount?.value ?: 0).takeIf { it > 0 }?.let {
                    Caption("$it members supported you so far", Modifier.padding(start = 4.dp))
                }
            }
        }
    }
}

/**
 * Unlike MyJourneyCompletion, the thumbnail comes straight from the post, so it shows before the
 * view model loads. Only the metadata card waits for it.
 */
@Composable
fun Post.JourneyCompletionPost(navController: NavController) {

    val postVM = remember { mutableStateOf<PostViewModel?>(null) }
    LaunchedEffect(this) {
        vmMutex.withLock {
            postVM.value = protectedViewModel()
        }
    }

    Box(modifier = Modifier
        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.1f), MaterialTheme.shapes.medium)
        .clickable { NavigationActions.NavigateToPostDetail(this, navController) }) {

        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                medium_image?.url ?: image?.url,
                contentDescription = "post image",
                modifier = Modifier.size(65.dp).clip(MaterialTheme.shapes.medium),
                contentScale = ContentScale.Crop
            )
            postVM.value?.let { vm ->
                PostContentMeta(vm)
            }
        }
    }
}

@Composable
private fun PostContentMeta(vm: PostViewModel) {
    Card(Modifier.width(200.dp).padding(start = 8.dp)) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row {
                // The loaded data is used only if it belongs to the current user or has at least
                // one key. Otherwise the handle falls back to "@Username ", and the content below
                // falls back to an empty string.
                Bold("@${(vm.data.takeIf { it.objectId == User.current()?.objectId || it.keySet().isNotEmpty() } as Post?)?.username ?: "Username"} ", fontSize = 10f)
                // When getTimeAgo returns null, the word "now" is put in its place before " ago".
                Caption(
                    "${vm.data.createdAt.getTimeAgo(true) ?: "now"} ago",
                    fontSize = 10f
                )
            }
            Caption((vm.data.takeIf { it.objectId == User.current()?.objectId || it.keySet().isNotEmpty() } as Post?)?.content ?: "")
        }

    }
}

@Composable
fun SubJourneyModel.SubJourneyPostExamples(navController: NavController) {
    // The completion lookup starts here before the action type is checked, so it runs for every
    // sub-journey.
    val post = rememberMostRecentJourneyCompletions(viewModelForSubJourney())
    if (actionType == SubJourneyModel.ActionType.WritePost) {
        if (post.value.posts.isNotEmpty()) {
            Column(
                modifier = Modifier
            ) {

                Caption(
                    "Journeys From Others",
                    modifier = Modifier.padding(start = 8.dp),
                    weight = FontWeight.Bold
                )
                // LazyRow requires unique item keys, so posts are deduplicated by objectId before
                // objectId is used as the key.
                val posts = post.value.posts.distinctBy { it.objectId }
                LazyRow {
                    items(posts, key = { it.objectId }) {
                        it.MyJourneyCompletion(navController)
                    }
                }
            }
        }
    } else {
        // Action types other than WritePost render nothing here; this message only goes to
        // standard output.
        print("DOING NOTHING, ACTION TYPE IS NOT POST")
    }
}
/**
 * Own posts take priority: with at least one post the "My Story" row is shown. Otherwise a set
 * sober date shows its caption and bar chart, and with neither nothing is drawn.
 */
@Composable
fun SubJourneyModel.MyJourneyCompletion(user: User? = User.current(), navController: NavController) {
    // rememberUpdatedState keeps the latest returned State, so the derived values below always
    // read the current result.
    val postList = rememberUpdatedState(rememberMostRecentJourneyCompletions(viewModelForSubJourney(), user))
    val posts = remember { derivedStateOf { postList.value.value.posts } }
    val soberDate = remember { derivedStateOf { postList.value.value.soberDate } }
    if (posts.value.isNotEmpty()) {
        Column(modifier = Modifier) {

            Caption(
                "My Story",
                modifier = Modifier.padding(start = 8.dp),
                weight = FontWeight.Bold
            )

            // A single post is placed directly in the column instead of in a scrolling row.
            if (posts.value.size == 1) {
                posts.value.first().MyJourneyCompletion(navController)
            } else {
                LazyRow {
                    items(posts.value) {
                        it.MyJourneyCompletion(navController)
                    }
                }
            }
        }
    } else if (soberDate.value != null) {
        Column(modifier = Modifier) {
            // The value is a non-null Date here; it is read again below through a null-safe let
            // before building the chart's view model.
            Caption("Sobriety date set to ${soberDate.value?.getTimeAgo()}", modifier = Modifier.padding(start = 8.dp))
            soberDate.value?.let { date ->
                SoberTimeBarChart(SoberTimeViewModel(date))
            }
        }
    }
}

/**
 * While completion is loading a spinner stands in for the mark. Afterwards a complete step shows a
 * primary-coloured check at full opacity, and an incomplete one an onSurface circle at 10%
 * opacity.
 */
@Composable
fun SubJourneyModel.IsCompletedCheckBox(modifier: Modifier = Modifier) {
    val vm = viewModelForSubJourney()
    val isCompletedResult = vm.rememberIsCompleted()
    with (isCompletedResult) {
        if (value.isLoading) {
            LoadingIndicator()
        } else {
            val textColor = if (value.isComplete) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            Box(modifier = modifier
                .padding(8.dp)
                .size(24.dp)
                .clip(MaterialTheme.shapes.small)) {
                Icon(
                    if (value.isComplete) Icons.Default.CheckCircle else Icons.Default.Circle,
                    contentDescription = "chekcbox",
                    modifier = Modifier.alpha(if (value.isComplete) 1f else 0.1f),
                    tint = textColor
                )
            }
        }
    }
}

/**
 * size is in dp, so the default draws a 50 dp circle. The same icon value goes to both EmojiLarge
 * and AsyncImage, and the image is drawn over the emoji because later Box children sit on top.
 */
@Composable
fun SubJourneyModel.emojiOrImage(size: Float = 50f) {

    Box(modifier = Modifier.padding(8.dp).background(MaterialTheme.colorScheme.surfaceVariant, shape = CircleShape).size(size.dp)
    ) {
        icon?.let {
            EmojiLarge(it, Modifier.align(alignment = Alignment.Center))
        }
        icon?.let {
                AsyncImage(
                    it,
                    contentDescription = "Sub Journey Image",
                    Modifier.clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
        }
        // The progress lambda reads subJourneyChurn as a 0 to 1 fraction, so 0.45 fills 45% of the
        // ring drawn around the icon.
        CircularProgressIndicator({ subJourneyChurn.toFloat() }, Modifier.fillMaxSize(), strokeWidth = 3.dp)
    }
}
