/*
 * Two composables live here: WebViewScreen embeds a platform WebView that loads a given URL, and
 * ServiceTerms draws a titled, bordered card with two tappable rows for the terms and the privacy
 * policy. Each row's tap goes through the shared AppViewModel's current default skeleton value to
 * its viewModel(), which opens the page through the composition's LocalUriHandler. The rows
 * themselves hold no addresses, so what opens depends entirely on that shared state at tap time.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import com.mibenia.composetemplate.viewmodel.AppViewModel
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

/**
 * The AndroidView factory runs only when the view is first created, and there is no update block,
 * so a different url passed on a later recomposition does not reload the page.
 */
@Composable
fun WebViewScreen(url: String) {
    AndroidView(factory = { context ->
        WebView(context).apply {
            webViewClient = WebViewClient()  // Handles navigation within the WebView
            settings.javaScriptEnabled = true  // Enable JavaScript if needed
            // DOM storage turns on the page's localStorage and sessionStorage, which the WebView
            // keeps off unless this is set.
            settings.domStorageEnabled = true
            loadUrl(url)  // Load the specified URL
        }
    })
}
/**
 * The uri handler is read here, during composition, because composition locals cannot be read
 * inside the click lambdas that use it.
 */
@Composable
fun ServiceTerms(navController: NavController) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    Column {
        Caption("Service Terms", fontSize = 18f)
        Spacer(modifier = Modifier.height(10.dp))
        // The 10dp rounded border wraps both rows and the divider, so they appear as a single
        // card.
        Column(modifier = Modifier.border(1.dp, Color.Gray, RoundedCornerShape(10.dp)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,) {
            // The padding comes before clickable in the modifier chain, so taps register only
            // inside the 15dp by 20dp inset and not on the padded margin.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .padding(15.dp, 20.dp)
                    .clickable {
                        // The skeleton holds the address of the page; nothing opens before it is loaded.
                        AppViewModel.shared.defaultSkeleton.value?.viewModel()?.openTermsOfService(uriHandler)


                    }
            ) {
                // Displaying the label
                Text(
                    text = "Terms and Conditions",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp
                )

                // weight(1f) takes all the width the label leaves over, which pushes the icon to
                // the row's right edge.
                Spacer(modifier = Modifier.weight(1f)) // Add some space before the icon

                // Displaying the arrow_upward icon (vertical)
                Icon(
                    imageVector = Icons.Default.ArrowUpward,
                    contentDescription = "Terms and Conditions",
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Divider(
                modifier = Modifier.padding(vertical = 3.dp)
            )
            // This row mirrors the terms row above in layout and behavior, changing only the
            // label, the icon description and the call made on tap.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .padding(15.dp, 20.dp)
                    .clickable {
                        // Each safe call stops the chain on null, so if no skeleton value is
                        // present, or viewModel() returns null, the tap does nothing.
                        AppViewModel.shared.defaultSkeleton.value?.viewModel()?.openPrivacyPolicy(uriHandler)

                    }
            ) {
                // Displaying the label
                Text(
                    text = "Privacy Policy",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp
                )

                Spacer(modifier = Modifier.weight(1f)) // Add some space before the icon

                // Displaying the arrow_upward icon (vertical)
                Icon(
                    imageVector = Icons.Default.ArrowUpward,
                    contentDescription = "Privacy Policy",
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
