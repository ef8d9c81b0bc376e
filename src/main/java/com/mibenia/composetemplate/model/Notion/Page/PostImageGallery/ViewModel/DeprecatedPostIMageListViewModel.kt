/*
 * Loads an image-gallery Notion database for Compose and tracks the user's picks from it. Fetching
 * queries on the IO dispatcher, parses each page into a DeprecatedPostImageGallery, drops
 * duplicates and publishes a shuffled list to _pages on the main thread. State fields hold the
 * chosen image, a pending choice and a random quote, while a modal sheet shows all images.
 */
package com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.ViewModel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabaseQuery
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel
import com.mibenia.composetemplate.model.Notion.Database.parseQuery
import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.Notion.Page.convertToParseObject
import com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.DeprecatedPostImageGallery
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.ResultPage

class DeprecatedPostIMageListViewModel(query: NotionDatabaseQuery) : DatabaseViewModel<DeprecatedPostImageGallery>(
    NotionDatabase.DatabaseType.ImageGallery, query, DeprecatedPostImageGallery::class) {
    /**
     * One shared instance built with the All_SHUFFLED query, so every user of shared sees the same
     * list and selections.
     */
    companion object { val shared = DeprecatedPostIMageListViewModel(NotionDatabaseQuery.All_SHUFFLED()) }
    override val shuffleResults = true
    var selectedImage = mutableStateOf(null as DeprecatedPostImageGallery?)
    var selectedQuote = mutableStateOf(null as String?)
    var tempSelectedImage = mutableStateOf(null as DeprecatedPostImageGallery?)
    val modalViewModel = ModalViewModel()
    
    /**
     * Results reach _pages only through mapResults, which starts its own coroutine.
     */
    override fun safeFetchListInBackground(onError: (Throwable) -> Unit, callback: (List<DeprecatedPostImageGallery>) -> Unit) {
        val selfDatabase = NotionDatabase.DatabaseType.ImageGallery
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = NotionDatabase.parseQuery(selfDatabase, query)
                mapResults(result)
            } catch (e: Exception) {
                // _pages is left unchanged and the caller hears of the failure through onError.
                println("Error querying database: ${e.localizedMessage}")
                onError(e)
            }
        }
    }

    override fun mapResults(result: ResultPage<Page>) {
        val selfDatabase = NotionDatabase.DatabaseType.ImageGallery
        viewModelScope.launch(Dispatchers.IO) {
            // Drop pages with a repeated id
            val seen = mutableSetOf<String>()
            // Set.add returns false for an id already seen, so only the first page per id passes;
            // ids a, b, a give a, b.
            val uniquePages = result.results.filter { (seen.add(it.id)) }

            val parsedPages = uniquePages.map {
                DeprecatedPostImageGallery(NotionPage(it).convertToParseObject(selfDatabase.id, "PostImageGallery"))
            }

            withContext(Dispatchers.Main) {
                // Keep only one entry per image
                val seenId = mutableSetOf<String?>()

                // Runs on Main because _pages is UI state; selectedImage values x, x, y keep the
                // first x and y, and at most one null-image entry survives.
                _pages.value = parsedPages.filter { (seenId.add(it.selectedImage))}.let { if (shuffleResults) it.shuffled() else it }
            }
        }
    }

    override fun mapResults(result: List<ParseNotionPage>) {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                // The cast throws for any element that is not a DeprecatedPostImageGallery.
                val images = result.map { it as DeprecatedPostImageGallery }
                withContext(Dispatchers.Main) {
                    _pages.value = if (shuffleResults) images.shuffled() else images
                }
            }
        }
    }

    fun onQuoteTapped() {
        changeQuote()
    }

    private fun changeQuote() {
        // Shuffling then taking the first yields a random page's quote; an empty list or a
        // quoteless page gives null.
        selectedQuote.value = pages.shuffled().firstOrNull()?.quote
    }
    fun onViewAllTapped() {
        modalViewModel.showSheet()
    }
    fun onImagePickedImage(image: DeprecatedPostImageGallery?) {
        // The pending pick is cleared so none remains once the sheet closes.
        tempSelectedImage.value = null
        selectedImage.value = image
        modalViewModel.hideSheet()
    }
}
