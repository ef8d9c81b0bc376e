/*
 * Holds one country's name, currency code and display symbol.
 */
package com.mibenia.composetemplate.model.User.ViewModel

data class CountryCurrency(
    val countryName: String,
    val currencyCode: String,
    val currencySymbol: String
)
