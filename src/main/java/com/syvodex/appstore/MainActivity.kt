package com.syvodex.appstore

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.colorResource
import com.syvodex.appstore.data.Constants
import com.syvodex.appstore.ui.PapsNavHost

/**
 * The start: the nav host in the app's theme. A deep link (paps://details?id=PACKAGE) opens that
 * app's detail; the sign-in redirect (Constants.Keycloak.REDIRECT_URI) hands its code and state on.
 */
class MainActivity : ComponentActivity() {
    private var deepLinkPackageName by mutableStateOf<String?>(null)
    private var authCallback by mutableStateOf<AuthCallback?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the intent has been handled already.
        if (savedInstanceState == null) readIntent(intent)
        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = colorResource(R.color.cyan),
                    onPrimary = colorResource(R.color.navy_deep),
                    secondary = colorResource(R.color.cyan_dim),
                    background = colorResource(R.color.navy_deep),
                    onBackground = colorResource(R.color.ink),
                    surface = colorResource(R.color.navy_panel),
                    onSurface = colorResource(R.color.ink),
                    surfaceVariant = colorResource(R.color.navy),
                    onSurfaceVariant = colorResource(R.color.slate),
                    outline = colorResource(R.color.navy_line),
                    error = colorResource(R.color.danger),
                ),
            ) {
                PapsNavHost(
                    deepLinkPackageName = deepLinkPackageName,
                    authCallback = authCallback,
                    onAuthCallbackConsumed = { authCallback = null },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readIntent(intent)
    }

    private fun readIntent(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.toString().startsWith(Constants.Keycloak.REDIRECT_URI)) {
            val code = uri.getQueryParameter("code")
            val state = uri.getQueryParameter("state")
            if (code != null && state != null) authCallback = AuthCallback(code, state)
        } else if (uri.host == "details") {
            deepLinkPackageName = uri.getQueryParameter("id")
        }
    }
}
