/*
 * Shows the current user's providers as a horizontally scrolling row of cards, and keeps an older
 * composable that filters Notion provider pages by the user's qualifiers. ProviderList takes the
 * provider list view model from the current user and gets its filtered providers from it. It hides
 * the whole section while that list is empty. Each ProviderItem card shows a logo, name,
 * description, tags and a call-to-action button whose tap goes to the provider's own view model,
 * which also drives a web bottom sheet. deprecatedFilteredProvideders returns a remembered state
 * list that two keyed effects work on: one filters pages off the main thread and writes the result
 * back on Main, the other asks the view model to fetch again when the qualifiers change.
 */
package com.mibenia.composetemplate.view.ui.Notion.Provider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.removeDashes
import com.mibenia.composetemplate.model.Notion.Page.Providers.DeprecatedProviderNotionModel
import com.mibenia.composetemplate.model.Notion.Page.WebResource.WebBottomSheet
import com.mibenia.composetemplate.model.Provider.ProviderModel
import com.mibenia.composetemplate.model.Provider.viewModel.rememberFilteredProviders
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.Notion.Journey.getScreenWidth
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.LargeTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns a snapshot state list that starts empty and fills once filtering finishes, so callers
 * recompose when it changes; the same remembered list instance is returned on every recomposition.
 */
@Composable
fun deprecatedFilteredProvideders(viewModel:DatabaseViewModel.Type.ProviderDatabase) : List<DeprecatedProviderNotionModel> {
//    Get the currently logged in user
    val userViewModel = UserViewModel.current()

    var data = remember { mutableStateOf(viewModel.pages)  }

//    filtered list of providers
    var filteredProviders : MutableList<DeprecatedProviderNotionModel> = remember { mutableStateListOf() }

//    Filter the data then update the filteredProviders
    
    LaunchedEffect(key1 = viewModel.pages, key2 = userViewModel?.qualifierList?.userQualifiers?.value) {

//        Move the filtering of a chunk of items to a background thread
        withContext(Dispatchers.IO) {
            // Dashes are stripped from ids on both sides before comparing, so "a-1" and "a1"
            // match; with no user or no qualifiers this list is empty and every provider is
            // filtered out.
            val userQualifierIds = userViewModel?.qualifierList?.userQualifiers?.value?.map { it.id.removeDashes() }.orEmpty()
            println("User Qualifiers: $userQualifierIds")

//            Filter the data
            val filtered = viewModel.pages.filter { provider ->

    //            Show the qualifier names next to the provider name
                val providerName = provider.providerName
                // A provider passes only if at least one of its qualifiers is among the user's
                // ids; null qualifiers fall to false, e.g. user ["a-1"] becomes ["a1"], so
                // ["a1","b2"] passes while ["c3"] or null does not.
                val providerQualifiers = provider.qualifiers
                println("Provider: $providerName, Qualifiers: $providerQualifiers")

    //            Return
                providerQualifiers?.any { qualifier -> userQualifierIds.contains(qualifier.removeDashes()) } ?: false
            }
            println("Filtered Providers: ${filtered.map { it.providerName }}")
            println("all Providers: ${viewModel.pages.map { it.providerName }}")

//            Switch to the main thread to update the state
            withContext(Dispatchers.Main) {
//            Update the filteredProviders
                filteredProviders.clear()
                // The list is Compose state read by the UI, so it is cleared and refilled on Main,
                // and entries from an earlier filter run never stay behind.
                filteredProviders.addAll(filtered)
            }
        }
    }

//    Restart the safeFetchListInBackground when the qualifiers change
    LaunchedEffect(key1 = userViewModel?.qualifierList?.userQualifiers?.value){
        // Keyed only on the qualifier list, this effect restarts whenever that value changes and
        // asks the view model to fetch provider pages again; its callback only logs, and filtering
        // picks up pages solely through the other effect's key.
        println("SHOULD RETRY PROVIDERS BECAUSE QUALIFIERS LIST CHANGED")
        println("The qualifiers for the current user are ")
        userViewModel?.qualifierList?.userQualifiers?.value?.forEach {
            println("Qualifier: ${it.name}")
        }
        viewModel.safeFetchListInBackground { providers ->
            println("SHOULD RETRY PROVIDERS - Got Results")
            providers?.forEach {
                println("Provider: ${it.providerName}")
            }
        }
    }
    
//    Return
    return filteredProviders
}

/**
 * With no current user or no provider list view model, the providers fall back to an empty list,
 * which keeps the section hidden.
 */
@Composable
fun ProviderList() {
//    Current User
    val userViewModel = CurrentUserViewModel.current()
//    Providers ViewModel
    val providerListViewModel = userViewModel?.providerListViewModel
//    Get Filtered Providers
    val filteredProviders = providerListViewModel?.rememberFilteredProviders() ?: emptyList()

    // The title and row animate in when the first providers arrive and animate out if the list
    // becomes empty.
    AnimatedVisibility(visible = filteredProviders.isNotEmpty()) {
        Column(verticalArrangement =  Arrangement.Top, horizontalAlignment = Alignment.Start) {
            LargeTitle("Therapy + Counseling", modifier = Modifier.padding(vertical = 8.dp))


            LazyRow() {

                // Keying by objectId ties each card to its provider across refiltering; objectIds
                // must be unique, since duplicate keys in a lazy list throw.
                items(filteredProviders, key = { it.objectId }) { provider ->
                    ProviderItem(provider)
                }
            }
        }
    }


}

/**
 * The button tap calls onCTATapped on the provider's view model, and the WebBottomSheet after the
 * card reads that same view model's webModal, so a sheet is only set up for providers that have a
 * url.
 */
@Composable
fun ProviderItem(provider: ProviderModel) {

    Card(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .padding(top = 0.dp,end = 16.dp)
            .width(getScreenWidth(scale = 0.75f).dp),
        shape = MaterialTheme.shapes.large
    ) {
        Column(modifier = Modifier.padding(vertical = 8.dp), horizontalAlignment = Alignment.Start) {

//            Row with logo and description text
//        Logo + description
            Row(modifier = Modifier
                .padding(vertical = 8.dp)
                .padding(start = 8.dp)
                .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
//            Logo
                AsyncImage(
                    model = provider.logo?.url,
                    contentDescription = "Proivder logo",
                    modifier = Modifier
                        .size(75.dp)
                        .background(
                            color = Color.White,
                            shape = MaterialTheme.shapes.large
                        )
                        .padding(vertical = 0.dp, horizontal = 8.dp)
                )

//            Description
                Column(modifier = Modifier.padding(start = 8.dp)) {
                    // A missing name or description shows as empty text instead of leaving the
                    // composable out, so every card keeps the same layout; the description is cut
                    // at three lines.
                    Bold(provider.name ?: "")
                    Caption(provider.description ?: "", modifier = Modifier.padding(top = 8.dp).padding(end = 8.dp), maxLines = 3)
                }

            }

//        Tags
            val tags = provider.tags ?: emptyList()
            LazyRow(modifier = Modifier.padding(start = 8.dp)) {
                items(tags) { tag ->
                    Box(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .padding(end = 8.dp)
                            .background(
                                color = MaterialTheme.colorScheme.surfaceDim, shape = MaterialTheme.shapes.small
                            )

                    ) {
                        // Tags are keyed by position and shown with a leading "#", so tag
                        // "anxiety" shows as "#anxiety"; a null tag list leaves the row empty.
                        Caption("#$tag", modifier = Modifier.padding(4.dp), maxLines = 2)
                    }
                }
            }

//        Call to action
        CustomButton(text = provider.callToAction ?: "Learn More",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 0.dp, horizontal = 8.dp),
            fontSize = 12,
            onClick = { provider.viewModel().onCTATapped()}
            )


        }

    }

//    CTA -> Web Bottom Sheet
    provider.url?.also { url ->
        WebBottomSheet(show = provider.viewModel().webModal, url = url, bottomSheetViewModel = provider.viewModel())
    }
}

@Composable
fun ProviderListPreview() {
    // The preview depends on what CurrentUserViewModel.current() gives there; without a current
    // user the list is empty and nothing visible is drawn.
    ProviderList()
}
