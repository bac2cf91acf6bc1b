package com.syvodex.appstore.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.syvodex.appstore.data.AppDetail

/** App-bar title: the name of [app], or empty while it is not loaded. */
private class AppNameText(
    private val app: State<AppDetail?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null app shows an empty title instead of hiding the Text.
        val name = app.value?.name ?: ""
        Text(name)
    }
}
