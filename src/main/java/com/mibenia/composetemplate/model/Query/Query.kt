/*
 * Empty abstract base; its companion object can receive companion extensions.
 */
package com.mibenia.composetemplate.model.Query

abstract class Query {
    companion object
}
