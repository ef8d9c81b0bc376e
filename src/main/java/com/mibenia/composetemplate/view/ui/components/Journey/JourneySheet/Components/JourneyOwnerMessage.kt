/*
 * Renders a journey "owner message" card: a creator avatar, an "@name wrote you a message" header,
 * typewriter-style body text, and action controls picked from the journey's tags and action type.
 * Entry points choose what to show: AuthJourneyMessage takes the first auth journey's first
 * sub-journey from the skeleton view model, and shows a FallBackAuthJourney if none has arrived
 * after 500 ms; currentSubJourney uses the first incomplete sub-journey. JourneyOwnerMessage
 * branches on JourneyInput (SubJourney or FallBack) for the avatar, the name, the body and the
 * buttons, and reports presentation through a LaunchedEffect keyed on the input. Button taps go
 * either to the sub-journey's view model or to the fallback model's own handler.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Page.Journey.FallBackAuthJourney
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyInput
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel.JourneyViewModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.rememberSkeletonViewModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Button.SecondaryButton
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.HorizontalSpacer
import com.mibenia.composetemplate.view.ui.components.Journey.Components.SelectChoices
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.JourneyDisplayTitle
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.TitleSize
import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage
import com.mibenia.composetemplate.view.ui.components.keyboards.CustomTextField

import kotlinx.coroutines.delay

/**
 * Returns the first auth journey held by the skeleton view model, or null when the view model or
 * its list is missing or the list is empty; keying remember on the list value means the lookup
 * reruns only when that list changes.
 */
@Composable
fun rememberAuthJourney(): JourneyModel? {
    val skeleton = rememberSkeletonViewModel()

    return remember(skeleton?.authJourneys?.value) {
        skeleton?.authJourneys?.value?.firstOrNull()
    }
}

/**
 * Same lookup as rememberAuthJourney, but over postAuthJourneys.
 */
@Composable
fun rememberPostOnboardingJourney(): JourneyModel? {
    val skeleton = rememberSkeletonViewModel()

    return remember(skeleton?.postAuthJourneys?.value) {
        skeleton?.postAuthJourneys?.value?.firstOrNull()
    }
}

/**
 * First page of this view model's sub-journey list, or null when it is empty; keyed on the pages
 * collection, so a new or unequal collection recomputes it.
 */
@Composable
fun JourneyViewModel.rememberFirstSubJourney(): SubJourneyModel? {
    return remember(getSubJourneyList().pages) {
        getSubJourneyList().pages.firstOrNull()
    }
}

/**
 * While no incomplete sub-journey is available, the column shows the loading image and the title
 * with a null model; once one exists, it also shows the owner message for it.
 */
@Composable
fun JourneyModel.currentSubJourney(){
    val first = viewModel().rememberFirstIncompleteSubJourney()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Loading
        if (first == null) {
            LoadingWithImage(visible = true)
        }
        // Takes the leftover vertical space of the column, so the title and message sit below it.
        Spacer(modifier = Modifier.weight(1f))

        JourneyDisplayTitle(TitleSize.Medium, model = first,modifier =  Modifier.padding(bottom = 16.dp))

        if (first != null) {
            JourneyOwnerMessage(input = JourneyInput.SubJourney(first))
        }
    }
}

/**
 * Chooses between three states: loading, the real first sub-journey of the auth journey, and the
 * fallback prompt.
 */
@Composable
fun JourneyModel.Companion.AuthJourneyMessage() {
    val journey = rememberAuthJourney()
    val journeyVM = journey?.viewModel()
    val subJourney = journeyVM?.rememberFirstSubJourney()

    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(true) }


    // Keyed on Unit, so this runs once when the composable enters composition; the 500 ms delay
    // gives the skeleton time to deliver journeys before the fallback appears, and leaving
    // composition cancels it.
    LaunchedEffect(Unit) {
        delay(500)
        isLoading.value = false
    }

    // Example: at 200 ms with no sub-journey, the loading image shows; at 600 ms still with none,
    // the fallback shows; if a sub-journey arrives later, recomposition replaces the fallback with
    // it.
    if (isLoading.value && subJourney == null) {
        LoadingWithImage(visible = true)
    } else if (subJourney != null) {
        // Sub Journey View
        JourneyOwnerMessage(input = JourneyInput.SubJourney(subJourney))
    } else {
        JourneyOwnerMessage(input = JourneyInput.FallBack(FallBackAuthJourney()))
    }
}

@Composable
fun JourneyOwnerMessage(input: JourneyInput) {
    // Used as the creator name when a sub-journey's superJourney has no creator name.
    val defaultName = stringResource(R.string.app_name)
    Column() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            when (input) {
                is JourneyInput.SubJourney -> {
                    val value = input.model.superJourney
                    // With no superJourney there is no avatar, so the row starts directly with the
                    // name.
                    if (value != null){
                        creatorProfilePicture(value, 30.0)
                    }

                }
                is JourneyInput.FallBack -> {
                    AsyncImage(
                        model = input.model.creatorImageUrl,
                        contentDescription = "Default App Icon",
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // Row for Bold Name and Lighter " wrote you a message"
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 8.dp)) {
                when (input) {
                    is JourneyInput.SubJourney -> {
                        val upperValue = input.model.superJourney?.creatorName
                        // Example: creatorName "ana" shows "@ana"; a null superJourney or name
                        // shows "@" followed by the app name.
                        Bold(text = "@" + (upperValue ?: defaultName))
                    }
                    is JourneyInput.FallBack -> {
                        Bold(text = "@" + input.model.creatorName)
                    }
                }

                // The leading space keeps the caption apart from the bold name in the same row.
                Caption(text = " wrote you a message")
            }
        }

        Box(
            contentAlignment = Alignment.TopStart
        ) {
            when (input) {
                is JourneyInput.SubJourney -> {
                    // The sub-journey's controls are passed in as the typewriter's content slot.
                    TypewriterText(
                        input.model.contentText,
                        fontSize = 17.sp,
                        modifier = Modifier.padding(8.dp),
                        content = { ButtonForJourney(input) }
                    )
                }
                is JourneyInput.FallBack -> {
                    TypewriterText(
                        input.model.contentText,
                        fontSize = 17.sp,
                        modifier = Modifier.padding(8.dp),
                        content = {
                            CustomButton(
                                input.model.promptButtonName,
                                modifier = Modifier
                                    .fillMaxWidth(),
                                onClick = remember(input) {
                                    {
                                        input.model.onPromptContinueButtonTapped()
                                    }
                                }
                            )
                        }
                    )
                }
            }

        }
    }

    // Runs on first composition and again whenever input changes by equality, cancelling the run
    // before; it tells the sub-journey's view model that it was presented, or logs the fallback in
    // analytics.
    LaunchedEffect(input) {
        when (input) {
            is JourneyInput.SubJourney -> {
                println("super journey: ${input.model.superJourney}")
                val viewModel = input.model.viewModelForSubJourney()
                viewModel.onJourneyPresented()
            }
            is JourneyInput.FallBack -> {
                println("presenting fallback auth journey")

                // Logs the "Fallback Prompt Presented" event with the fallback's type, as a
                // string, under "Type".
                SidekickAnalytics.shared.logEvent(
                    "Fallback Prompt Presented",
                    mutableMapOf("Type" to input.model.type.toString())
                )

            }
        }
    }

}

/**
 * The remember key is the loading value itself, so the result always equals the value read in the
 * current composition.
 */
@Composable
fun rememberLoadingState(input: JourneyInput.SubJourney): Boolean {
    return remember(input.model.viewModelForSubJourney().loading.value) {
        input.model.viewModelForSubJourney().loading.value
    }
}

@Composable
fun ButtonForJourney(journey: JourneyInput.SubJourney) {
    val keyboardViewModel = journey.model.viewModelForSubJourney().keyboardViewModel
    val loading = rememberLoadingState(journey)

    // A "TextField" tag replaces the action-type controls with a text entry form; when tags is
    // null, or lacks that tag, the action type decides.
    journey.model.tags?.let { tags ->
        if (tags.map { it }.contains("TextField")) {
            Column(
                modifier = Modifier.imePadding()
            ) {
                CustomTextField(
                    model = keyboardViewModel,
                )
                CustomButton(
                    "Continue",
                    enabled = keyboardViewModel.isValid() && !loading,
                    onClick = remember(keyboardViewModel) {
                        {
                            keyboardViewModel.onNext?.invoke()
                        }
                    }
                )

                LoadingWithImage(visible = loading)
            }

            // Returning here skips the action-type branch below, so a tagged sub-journey never
            // shows its Select or opt-out buttons.
            return
        }
    }


    // Select shows the choice list; PushNotifications and Insurance always pair a fixed opt-out
    // label with the prompt button; any other type shows Skip only when showOptOut is true.
    when (journey.model.actionType) {
        SubJourneyModel.ActionType.Select -> {
            journey.model.SelectChoices()
        }
        SubJourneyModel.ActionType.PushNotifications -> {
            Row {
                SecondaryButton("No", onClick = remember(journey) {
                    { journey.model.viewModelForSubJourney().onOptOutTapped() }
                })

                HorizontalSpacer(8)
                CustomButton(
                    journey.model.promptButtonName,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = remember(journey) {
                        { journey.model.viewModelForSubJourney().onPromptContinueButtonTapped() }
                    }
                )
            }

        }

        SubJourneyModel.ActionType.Insurance -> {
            Row {
                SecondaryButton("No Insurance", onClick = remember(journey) {
                    { journey.model.viewModelForSubJourney().onOptOutTapped() }
                })

                HorizontalSpacer(8)
                CustomButton(
                    journey.model.promptButtonName,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = remember(journey) {
                        { journey.model.viewModelForSubJourney().onPromptContinueButtonTapped() }
                    }
                )
            }

        }
        else -> {
            Row {
                if (journey.model.showOptOut) {
                    SecondaryButton("Skip", onClick = remember(journey) {
                        { journey.model.viewModelForSubJourney().onOptOutTapped() }
                    })
                }
                // The spacer is drawn even when Skip is hidden, so the prompt button then starts 8
                // dp in from the row's edge.
                HorizontalSpacer(8)
                CustomButton(
                    journey.model.promptButtonName,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = remember(journey) {
                        { journey.model.viewModelForSubJourney().onPromptContinueButtonTapped() }
                    }
                )
            }
        }
    }
}

/**
 * Uses the same lookup as AuthJourneyMessage but has no delay or fallback: with no sub-journey
 * loaded it shows the plain text "No SubJourney".
 */
@Composable
fun PreviewJourney() {
    val journey = rememberAuthJourney()
    val journeyVM = journey?.viewModel()
    val subJourney = journeyVM?.rememberFirstSubJourney()

    subJourney?.let {
        JourneyOwnerMessage(input = JourneyInput.SubJourney(it))
    } ?: Text("No SubJourney")
}

/** The journey creator's round picture. */
@Composable
fun creatorProfilePicture(journey: JourneyModel, size: Double) {
    // The Double size becomes dp, so 30.0 gives a 30 dp image, cropped to fill the circle, with
    // the creator name as its content description.
    AsyncImage(
        model = journey.creatorImageUrl,
        contentDescription = journey.creatorName,
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape),
        contentScale = ContentScale.Crop
    )
}
