/*
 * Lays out the teammate sheet body as a column aligned to the top and start, with a fixed 36 dp
 * gap above the team presence avatars. A preview renders it inside the Intercom theme with dummy
 * presence data.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.intercom.android.sdk.m5.IntercomTheme
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.views.holder.TeamPresenceAvatars
import io.intercom.android.sdk.views.holder.TeamPresenceState

/**
 * The caller's modifier applies only to the column, not to the spacer or the avatars.
 */
@Composable
internal fun TeammateSheetContent(
    modifier: Modifier = Modifier,
    teamPresenceState: TeamPresenceState,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(36.dp))
        TeamPresenceAvatars(teamPresenceState = teamPresenceState)
    }
}

@IntercomPreviews
@Composable
internal fun TeammateSheetContentPreview() {
    IntercomTheme {
        TeammateSheetContent(modifier = Modifier, teamPresenceState = TeamPresenceState.dummy())
    }
}
