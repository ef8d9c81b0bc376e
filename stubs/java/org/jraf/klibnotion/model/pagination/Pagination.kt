// Stands in for klibnotion's Pagination and ResultPage (a query's cursor and one page of results).
package org.jraf.klibnotion.model.pagination

data class Pagination(val startCursor: String? = null, val pageSize: Int = 100)

data class ResultPage<T>(val results: List<T>)
