/*
 * Supplies a fixed in-memory table of 56 places, each paired with a three-letter currency code and
 * a printed symbol. The list is built once, when the file's top-level properties initialise.
 * getCountryCurrencyList hands every caller that same instance.
 */
package com.mibenia.composetemplate.model.User.ViewModel

/**
 * The private property is only reachable through this function. It returns a read-only List, so
 * callers cannot add or remove entries. Iteration follows the declaration order below.
 */
fun getCountryCurrencyList() = countryCurrencyList

/**
 * Every currencyCode here is distinct, but symbols repeat. "$" appears for several countries, "kr"
 * for four and "Sh" for three, so look entries up by code, not by symbol. Brazil's symbol is
 * written R\$ because a bare $ followed by a letter in a Kotlin string starts a template. The
 * Arabic-script symbols are right-to-left text.
 */
private val countryCurrencyList = listOf(
    CountryCurrency("United States", "USD", "$"),
    CountryCurrency("United Kingdom", "GBP", "£"),
    CountryCurrency("European Union", "EUR", "€"),
    CountryCurrency("Canada", "CAD", "$"),
    CountryCurrency("Australia", "AUD", "$"),
    CountryCurrency("Japan", "JPY", "¥"),
    CountryCurrency("China", "CNY", "¥"),
    CountryCurrency("India", "INR", "₹"),
    CountryCurrency("Brazil", "BRL", "R\$"),
    CountryCurrency("South Africa", "ZAR", "R"),
    CountryCurrency("Mexico", "MXN", "$"),
    CountryCurrency("Russia", "RUB", "₽"),
    CountryCurrency("Switzerland", "CHF", "Fr."),
    CountryCurrency("Sweden", "SEK", "kr"),
    CountryCurrency("Norway", "NOK", "kr"),
    CountryCurrency("Denmark", "DKK", "kr"),
    CountryCurrency("New Zealand", "NZD", "$"),
    CountryCurrency("Singapore", "SGD", "$"),
    CountryCurrency("Hong Kong", "HKD", "$"),
    CountryCurrency("South Korea", "KRW", "₩"),
    CountryCurrency("Turkey", "TRY", "₺"),
    CountryCurrency("Argentina", "ARS", "$"),
    CountryCurrency("Saudi Arabia", "SAR", "﷼"),
    CountryCurrency("United Arab Emirates", "AED", "د.إ"),
    CountryCurrency("Malaysia", "MYR", "RM"),
    CountryCurrency("Indonesia", "IDR", "Rp"),
    CountryCurrency("Thailand", "THB", "฿"),
    CountryCurrency("Israel", "ILS", "₪"),
    CountryCurrency("Egypt", "EGP", "£"),
    CountryCurrency("Nigeria", "NGN", "₦"),
    CountryCurrency("Philippines", "PHP", "₱"),
    CountryCurrency("Pakistan", "PKR", "₨"),
    CountryCurrency("Bangladesh", "BDT", "৳"),
    CountryCurrency("Vietnam", "VND", "₫"),
    CountryCurrency("Chile", "CLP", "$"),
    CountryCurrency("Colombia", "COP", "$"),
    CountryCurrency("Peru", "PEN", "S/"),
    CountryCurrency("Venezuela", "VES", "Bs.S"),
    CountryCurrency("Iceland", "ISK", "kr"),
    CountryCurrency("Czech Republic", "CZK", "Kč"),
    CountryCurrency("Poland", "PLN", "zł"),
    CountryCurrency("Hungary", "HUF", "Ft"),
    CountryCurrency("Romania", "RON", "lei"),
    CountryCurrency("Bulgaria", "BGN", "лв"),
    CountryCurrency("Croatia", "HRK", "kn"),
    CountryCurrency("Serbia", "RSD", "дин."),
    CountryCurrency("Morocco", "MAD", "د.م."),
    CountryCurrency("Kenya", "KES", "Sh"),
    CountryCurrency("Tanzania", "TZS", "Sh"),
    CountryCurrency("Uganda", "UGX", "Sh"),
    CountryCurrency("Ghana", "GHS", "₵"),
    CountryCurrency("Algeria", "DZD", "دج"),
    CountryCurrency("Tunisia", "TND", "د.ت"),
    CountryCurrency("Kazakhstan", "KZT", "₸"),
    CountryCurrency("Ukraine", "UAH", "₴"),
    CountryCurrency("Georgia", "GEL", "₾")
)
