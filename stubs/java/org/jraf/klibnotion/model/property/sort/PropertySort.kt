// Stands in for klibnotion's PropertySort (the sorts of a database query; the callers add none).
package org.jraf.klibnotion.model.property.sort

class PropertySort
