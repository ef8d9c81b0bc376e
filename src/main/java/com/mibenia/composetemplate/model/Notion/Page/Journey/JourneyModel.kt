/*
 * Builds a journey page from a Parse object by reading its columns once in the constructor,
 * turning the journey type, next journey type and order-by strings into enums. View models are
 * cached in a companion map shared by every instance and keyed by page id, so all models for one
 * page share one JourneyViewModel. The sub-journey list and its emptiness check go through that
 * cached view model. Completion is judged against the current user's completed-journey list.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.SubJourneyDatabase
import com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel.JourneyViewModel
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.parse.ParseObject

open class JourneyModel(parseObject : ParseObject) : ParseNotionPage(parseObject) {
    val isLive : Boolean
    val _journeyType : String?
    val journeyType : JourneyType?
    val _nextJourneyType : String?
    val nextJourneyType : JourneyType?
    val titleLabel : String?
    val creatorImageUrl : String?
    val creatorName : String?
    val unlocks : List<String>?
    val skeletonRelation : List<String>?
    val isRequired : Boolean
    val qualifiers : List<String>?
    val nextJourneyOptions : List<String>?
    val showOptOut : Boolean
    val order : Int
    val userField : String?
    val subItems : List<String>?
    val options : List<String>?
    val pointMultiple : Double
    val caption : String?
    val priority : Double
    val subJourneyChurn : Double
    val superJourneyChurn : Double
    val _orderBy : String?
    val orderBy : OrderBy?

    init {
        // The Parse getters read missing booleans, ints and doubles as false or zero, so these
        // fields are never null.
        this.isLive = parseObject.getBoolean("IsLive")
        this._journeyType = parseObject.getString("JourneyType")
        // An absent column becomes an empty string, which matches no JourneyType name and so
        // yields null; the same holds for unknown or differently cased names.
        this.journeyType = this.journeyTypeForString(this._journeyType ?: "")
        this._nextJourneyType = parseObject.getString("NextJourneyType")
        this.nextJourneyType = this.journeyTypeForString(this._nextJourneyType ?: "")
        this.titleLabel = parseObject.getString("TitleLabel")
        this.creatorImageUrl = parseObject.getString("CreatorImageUrl")
        this.creatorName = parseObject.getString("CreatorName")
        this.unlocks = parseObject.getList("Unlocks")
        this.skeletonRelation = parseObject.getList("SkeletonRelation")
        this.isRequired = parseObject.getBoolean("IsRequired")
        this.qualifiers = parseObject.getList("Qualifiers")
        this.nextJourneyOptions = parseObject.getList("NextJourneyOptions")
        this.showOptOut = parseObject.getBoolean("ShowOptOut")
        this.order = parseObject.getInt("Order")
        this.userField = parseObject.getString("UserField")
        this.subItems = parseObject.getList("Sub_item")
        this.options = parseObject.getList("Options")
        this.pointMultiple = parseObject.getDouble("PointMultiple")
        this.caption = parseObject.getString("Caption")
        this.priority = parseObject.getDouble("Priority")
        this.subJourneyChurn = parseObject.getDouble("Amplitude_Average_Churn_Rate")
        this.superJourneyChurn = parseObject.getDouble("ChurnRate")
        this._orderBy = parseObject.getString("OrderBy")
        this.orderBy = orderByForString(this._orderBy ?: "")
    }

    companion object {
        /**
         * Keyed by the nullable page id, so every page without an id shares one entry.
         */
        val vms = mutableMapOf<String?, JourneyViewModel>()
    }

    /**
     * Returns the cached view model, so repeated calls keep the same state. Callers on any thread
     * get the same one.
     */
    open fun viewModel() : JourneyViewModel {
        // Locking on the shared map makes the lookup and the insert one step, so two threads
        // cannot each create a view model for the same id.
        synchronized(vms) {
            val vm = vms[id]
            if (vm != null) {
                return vm
            } else {
                val newVM = JourneyViewModel(this)
                vms[id] = newVM
                return newVM
            }
        }
    }


    val isInCompletedJourneys : Boolean
     get() {
         // With no signed-in user, the journey counts as not completed.
         val user = UserViewModel.current() ?: return false
         // A missing completed list leaves notionIDs null, and the comparison with true then gives
         // false.
         val notionIDs = synchronized(this) { user.completedJourneysList?.list?.map { it.notionID } }

         if(notionIDs?.contains(this.id) == true) {
             return true

         }else {
             return false
         }
     }

    fun subJourneyList(): SubJourneyDatabase {
        // Goes through viewModel(), so it creates and caches the view model on first use.
        return viewModel().getSubJourneyList()
    }

    fun journeyPagesAreEmpty() : Boolean {
        return subJourneyList().pages.isEmpty()
    }

}
