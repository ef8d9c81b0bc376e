/*
 * Builds Notion database queries for journey pages and for insurer search from shared property
 * filters. Every journey query starts from defaultQuery, which requires IsLive. Each then adds
 * conditions on the Parent item relation, the Tags multi-select, Qualifiers or SkeletonRelation.
 * The top-level filters are built once and reused by every query.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

import com.mibenia.composetemplate.AppConfig.AppConfig
import com.mibenia.composetemplate.model.Notion.Page.Insurer.Insurer
import org.jraf.klibnotion.model.database.query.DatabaseQuery
import org.jraf.klibnotion.model.database.query.filter.DatabaseQueryPredicate
import org.jraf.klibnotion.model.database.query.filter.DatabaseQueryPropertyFilter

/**
 * Selects pages whose Parent item relation is non-empty; onlySuperJourneyFilter below selects
 * those where it is empty.
 */
val onlySubJourneyFilter =
    DatabaseQueryPropertyFilter.Relation(
        name = "Parent item",
        predicate = DatabaseQueryPredicate.Relation.IsNotEmpty,
    )

val onlySuperJourneyFilter =
    DatabaseQueryPropertyFilter.Relation(
        name = "Parent item",
        predicate = DatabaseQueryPredicate.Relation.IsEmpty,
    )
val isLiveFilter =
    DatabaseQueryPropertyFilter.Checkbox(
        name = "IsLive",
        predicate = DatabaseQueryPredicate.Checkbox(equals = true),
    )
val authFilter =
    DatabaseQueryPropertyFilter.MultiSelect(
        name = "Tags",
        predicate = DatabaseQueryPredicate.MultiSelect.Contains(value = "auth"),
    )
val isNotAuthFilter =
    DatabaseQueryPropertyFilter.MultiSelect(
        name = "Tags",
        predicate = DatabaseQueryPredicate.MultiSelect.DoesNotContain(value = "auth"),
    )
/**
 * Being a top-level val, this reads AppConfig.current.defaultSkeletonId once, when the file's
 * properties are first initialized. Later changes to the config do not affect it.
 */
val matchesDefaultSkeleton =
    DatabaseQueryPropertyFilter.Relation(
        name = "SkeletonRelation",
        predicate =
            DatabaseQueryPredicate.Relation.Contains(
                value = AppConfig.current.defaultSkeletonId,
            ),
    )
val notPHI =
    DatabaseQueryPropertyFilter.MultiSelect(
        name = "Tags",
        predicate = DatabaseQueryPredicate.MultiSelect.DoesNotContain(value = "PHI"),
    )

val isPHI =
    DatabaseQueryPropertyFilter.MultiSelect(
        name = "Tags",
        predicate = DatabaseQueryPredicate.MultiSelect.Contains(value = "PHI"),
    )

val qualifiersNotEmpty =
    DatabaseQueryPropertyFilter.Relation(
        name = "Qualifiers",
        predicate = DatabaseQueryPredicate.Relation.IsNotEmpty,
    )

/**
 * Matches live pages whose Parent item relation contains this journey's id, meaning the children
 * of this page.
 */
fun JourneyModel.subJourneyQuery(): DatabaseQuery {
    val containsQuery =
        DatabaseQueryPropertyFilter.Relation(
            name = "Parent item",
            predicate = DatabaseQueryPredicate.Relation.Contains(value = id),
        )

    return JourneyModel.defaultQuery().all(
        filters =
            arrayOf(
                isLiveFilter,
                onlySubJourneyFilter,
                containsQuery,
            ),
    )
}

/**
 * Starts from a bare DatabaseQuery rather than defaultQuery, so no IsLive condition applies. It
 * matches entries whose Health Insurers text contains the given text.
 */
fun Insurer.Companion.searchQuery(text: String): DatabaseQuery {
    return DatabaseQuery().all(
        DatabaseQueryPropertyFilter.Text(
            name = "Health Insurers",
            predicate =
                DatabaseQueryPredicate.Text.Contains(
                    value = text,
                ),
        ),
    )
}

/**
 * Live top-level journeys tagged PHI that have at least one qualifier.
 */
fun JourneyModel.Companion.personalHealthJourneys(): DatabaseQuery {
    return JourneyModel.defaultQuery().all(
        filters =
            arrayOf(
                onlySuperJourneyFilter,
                isLiveFilter,
                isPHI,
                qualifiersNotEmpty,
            ),
    )
}

/**
 * The base for every journey query in this file: only pages whose IsLive checkbox is true.
 */
fun JourneyModel.Companion.defaultQuery(): DatabaseQuery {
    val query = DatabaseQuery()
    return query.all(isLiveFilter)
}

/**
 * Live top-level journeys with at least one qualifier whose tags include neither auth nor PHI, the
 * complement of the auth and PHI sets.
 */
fun JourneyModel.Companion.sharedToEveryone(): DatabaseQuery {
    return JourneyModel.defaultQuery().all(
        filters =
            arrayOf(
                onlySuperJourneyFilter,
                isLiveFilter,
                isNotAuthFilter,
                notPHI,
                qualifiersNotEmpty,
            ),
    )
}

/**
 * Unlike the other lists, this one requires neither qualifiers nor a PHI check. It keeps live
 * top-level journeys tagged auth whose SkeletonRelation includes the configured default skeleton.
 */
fun JourneyModel.Companion.authJourneys(): DatabaseQuery {
    return JourneyModel.defaultQuery().all(
        filters =
            arrayOf(
                onlySuperJourneyFilter,
                isLiveFilter,
                matchesDefaultSkeleton,
                authFilter,
            ),
    )
}
