/*
 * Shows one insurer as a tappable row that opens into a plan-type picker and then a continue step,
 * but only while it equals the view model's selected insurer. The selectedInsurer and
 * selectedInsurerType values in the view model decide which icons are filled and which sections
 * are visible. Taps write back to them through onInsurerSelected and onInsurerTypeSelected. The
 * continue step needs both an insurer and a type to be chosen. It then either collects a member ID
 * and passes insurerData to the sub-journey's view model, or calls continueWithInsurance.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.Components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Notion.Page.Insurer.Insurer
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.User.UserCell.CustomDivider
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer
import com.mibenia.composetemplate.view.ui.components.keyboards.CustomTextField

/**
 * Matching uses == against the shared selection. When several cards use the same view model, only
 * the card whose Insurer equals selectedInsurer opens.
 */
@Composable
fun InsurerCard(
    insurerModel: Insurer,
    viewModel: ModalViewModel.InsurerModalViewModel
) {
    Column {
        // The whole padded box is the tap target, so a tap anywhere on the name or icon selects
        // this insurer.
        Box(
            modifier = Modifier
                .clickable { viewModel.onInsurerSelected(insurerModel) }
                .padding(vertical = 4.dp),
        ) {
            Row {
                Text(
                    text = insurerModel.insurerName ?: "",
                    modifier = Modifier.weight(1f)
                )
                // The circle is filled only when this insurer is the selected one and outlined
                // otherwise. The description text is "selected" either way.
                Icon(
                    if (viewModel.selectedInsurer.value == insurerModel) Icons.Default.Circle
                    else Icons.Outlined.Circle,
                    "selected",
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // Plan types appear only for the selected insurer and are hidden again, with animation,
        // once another insurer is chosen.
        AnimatedVisibility(
            visible = viewModel.selectedInsurer.value == insurerModel,
            modifier = Modifier.padding(vertical = 8.dp)
        ) {
            Column {
                Bold("Select Plan Type", fontSize = 12.0f)
                VerticalSpacer(16)
                LazyRow {
                    // A null type list falls back to an empty list, so the row shows no cards
                    // instead of failing.
                    items(insurerModel.type ?: listOf()) { type ->
                        Card(
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .clickable { viewModel.onInsurerTypeSelected(type) }
                        ) {
                            Column(modifier = Modifier.padding(8.dp)) {
                                // Each card compares its own type with selectedInsurerType, so at
                                // most one card is filled when the types are distinct.
                                if (type == viewModel.selectedInsurerType.value)
                                    Icon(
                                        Icons.Default.Circle,
                                        "selected",
                                        modifier = Modifier.size(20.dp),
                                    )
                                else
                                    Icon(
                                        Icons.Outlined.Circle,
                                        "not selected",
                                        modifier = Modifier.size(20.dp),
                                    )
                                Caption(type)
                            }
                        }
                    }

                }
            }
        }

        // This step appears only when this insurer is selected and selectedInsurerType is not
        // null. Choosing an insurer alone does not reveal it.
        AnimatedVisibility(
            visible = viewModel.selectedInsurer.value == insurerModel
                    && viewModel.selectedInsurerType.value != null,
            modifier = Modifier.padding(vertical = 8.dp)
        ){
            // requiresMemberID decides which path continues the journey: a member ID first, or
            // straight on.
            if(viewModel.requiresMemberID){
                Column {
                    Bold(text = "Last Step, Member ID for your health plan", fontSize = 12.0F)
                    VerticalSpacer(16)

                    CustomTextField(model = viewModel.memberIdTextField)
                    // The Continue button stays hidden until the member ID field passes its own
                    // validation.
                    if (viewModel.memberIdTextField.isValid()) {
                        CustomButton(text = "Continue"){
                            // insurerData is read inside the click handler, when the button is
                            // tapped, not when the card is composed.
                            val data = viewModel.insurerData
                            viewModel.subJourneyModel.viewModelForSubJourney().onPromptContinueButtonTapped(
                                value = data
                            )
                        }
                    }
                }
            } else {
                // When no member ID is needed, the view model finishes the step itself through
                // continueWithInsurance.
                CustomButton(text = "Continue"){
                    viewModel.continueWithInsurance()
                }
            }
        }
        // The divider closes each insurer's block, so stacked cards are visually separated.
        CustomDivider()
    }
}
