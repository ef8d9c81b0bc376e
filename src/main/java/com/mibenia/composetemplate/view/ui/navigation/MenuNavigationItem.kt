/*
 * Defines a fixed set of menu destinations, each a singleton pairing a route-style name, an icon
 * and a user-facing title. Being sealed, the set can be matched exhaustively in when expressions.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.List
import androidx.compose.material.icons.rounded.MonitorHeart
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Photo
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material.icons.rounded.WavingHand
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * name and title are var while icon is val, so reassigning either on an object changes it for
 * every caller sharing that singleton.
 */
sealed class MenuNavigationItem(
    var name: String,
    val icon: ImageVector,
    var title: String
) {
    object Home : MenuNavigationItem("Home", Icons.Rounded.Home, "Home")
    object Chats : MenuNavigationItem("Chats", Icons.Rounded.ChatBubble, "Chats")
    /**
     * Shares the Chats icon; only name and title tell the two apart.
     */
    object DirectMessages : MenuNavigationItem("DirectMessages", Icons.Rounded.ChatBubble, "Direct Messages")
    object TopUser : MenuNavigationItem("TopUser", Icons.Rounded.People, "Top Members")
    object Journeys : MenuNavigationItem("Journeys", Icons.Rounded.List, "Journeys")
    /**
     * Shares the Journeys icon, and its title differs from its name.
     */
    object Onboarding : MenuNavigationItem("Onboarding", Icons.Rounded.List, "Getting Started")
    object CreatePost: MenuNavigationItem("CreatePost", Icons.Rounded.AddCircle, "Post")
    object Profile: MenuNavigationItem("Profile", Icons.Rounded.Person, "Profile")
    object EditProfile: MenuNavigationItem("EditProfile", Icons.Rounded.Settings, "Edit Profile")
    object CreateImagePost: MenuNavigationItem("CreateImagePost", Icons.Rounded.Photo, "Edit Image")
    object Resources: MenuNavigationItem("Resources", Icons.Rounded.WavingHand, "Resources")
    /**
     * The name is MeetingsAndResources, not ZoomMeeting, so any lookup by name must use that
     * string.
     */
    object ZoomMeeting: MenuNavigationItem("MeetingsAndResources", Icons.Rounded.Videocam, "Meetings + Resources")
    object FullSoberTimeView: MenuNavigationItem("FullSoberTimeView", Icons.Rounded.MonitorHeart, "My Sober Stats")
}
