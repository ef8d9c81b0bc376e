/*
 * Provides a single, parameter-free Parse query over PhotoModel for QueryType.
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Photos.PhotoModel
import com.mibenia.composetemplate.model.Photos.query
import com.parse.ParseQuery

sealed class PhotoQueryType(query: ParseQuery<PhotoModel>, name: String) :
    QueryType<PhotoModel>(query, name) {
    /**
     * As a singleton, Default runs PhotoModel.query() once, on first access, and every use shares
     * that query.
     */
    object Default : PhotoQueryType(PhotoModel.query(), name = "PhotosForPost")
}
