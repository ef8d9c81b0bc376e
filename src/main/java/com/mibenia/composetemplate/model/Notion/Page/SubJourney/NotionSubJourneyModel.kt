/*
 * Wraps a klibnotion Page as a sub-journey on top of NotionJourneyModel, holding an optional
 * parent journey and the kinds of action a step can ask for.
 */
package com.mibenia.composetemplate.model.Notion.Page.SubJourney

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.NotionJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.SubJourneyViewModel
import org.jraf.klibnotion.model.page.Page

class NotionSubJourneyModel(page: Page, var superJourney: JourneyModel?) : NotionJourneyModel(page) {
    enum class ActionType {
        SignUp,
        GiveSupport,
        PushNotifications,
        SetSobrietyDate,
        YesOrNo,
        OptIn,
        AddTextDetails,
        Select,
        Insurance,
        Birthday,
        WritePost,
        FollowTopMembers,
        Auth,
        None;
    }

    companion object {
        /**
         * This map is separate from SubJourneyModel.vms, so entries stored there are not seen
         * here.
         */
        val vms = mutableMapOf<String, SubJourneyViewModel>()
    }
}
