// Stands in for klibnotion's Reference (a page's or database's parent: database, page or workspace).
package org.jraf.klibnotion.model.base.reference

sealed interface Reference

// Data classes: their toString reads "DatabaseReference(id=...)", which callers parse for the id.
data class DatabaseReference(val id: String) : Reference

data class PageReference(val id: String) : Reference

data object WorkspaceReference : Reference
