/*
 * Holds the state for a currency picker as Compose state: a fixed list of formatted currency
 * entries, the current selection, the search text and the filtered list. Searching rewrites the
 * filtered list. Selecting a currency sets the selection, hides the modal sheet and passes the
 * entry to the current user view model.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.getCountryCurrencyList
import com.mibenia.composetemplate.model.User.ViewModel.setCurrency
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.launch

class CurrencyPickerViewModel : ViewModel() {
    companion object {
        val shared: CurrencyPickerViewModel = CurrencyPickerViewModel()
    }

    val modalViewModel = ModalViewModel()

    /** One entry per country, code first ("USD $ United States"), as the currency is stored. */
    val currencies: List<String> = getCountryCurrencyList().map { "${it.currencyCode} ${it.currencySymbol} ${it.countryName}" }

    val selectedCurrency: MutableState<String>
    val isPickerVisible: MutableState<Boolean>
    val searchQuery: MutableState<String>
    val filteredCurrencies: MutableState<List<String>>

    /**
     * This block runs after currencies is set, because Kotlin runs property initializers and init
     * blocks in declaration order, and getDefaultCurrency reads that list. A currency stored on
     * the user takes priority over the locale default.
     */
    init {
        val currentCurrency = User.current()?.currency ?: getDefaultCurrency()
        selectedCurrency = mutableStateOf(currentCurrency)
        isPickerVisible = mutableStateOf(false)
        searchQuery = mutableStateOf("")
        filteredCurrencies = mutableStateOf(currencies)
    }

    fun showPicker() {
        modalViewModel.showSheet()
    }

    fun updateSearchQuery(query: String) {
        searchQuery.value = query
        // Matching is a case-insensitive substring test on the whole entry, so a code, a symbol or
        // part of a country name can match. An empty query restores the full list.
        filteredCurrencies.value = if (query.isEmpty()) {
            currencies
        } else {
            currencies.filter { it.contains(query, ignoreCase = true) }
        }
    }

    fun hidePicker() {
        modalViewModel.hideSheet()
    }

    fun selectCurrency(currency: String) {
        selectedCurrency.value = currency
        viewModelScope.launch {
            hidePicker();
        }
        // The value passed on is the whole formatted entry, not only the currency code.
        UserViewModel.current()?.setCurrency(currency)
    }

    fun getDefaultCurrency(): String {
        val defaultCurrencyCode = Currency.getInstance(Locale.getDefault()).currencyCode
        // This takes the first entry that starts with the locale's currency code, so when
        // countries share a code, the earliest one in the list wins. With no match it falls back
        // to the first entry, and first() throws on an empty list.
        return currencies.firstOrNull { it.startsWith(defaultCurrencyCode) } ?: currencies.first()
    }
}
