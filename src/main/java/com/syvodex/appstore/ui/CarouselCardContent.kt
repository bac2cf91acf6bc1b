/*
 * Draws the body of a carousel card: a rounded 48dp icon, then the app name on one line, then a
 * subtitle of up to two lines. The icon model is the store base URL with its trailing slashes
 * removed, followed by the icon path, so a path that starts with a slash gives exactly one
 * separator. A null icon gives a null model. The caller must supply a ColumnScope, as
 * CarouselItemContent does inside its card.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.syvodex.appstore.data.AppSummary
import com.syvodex.appstore.data.Constants

internal class CarouselCardContent(private val app: AppSummary) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The 14dp padding sits inside the card, so with the card's 220dp width the text has 192dp
        // of room.
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Icon paths are relative to the store host
            AsyncImage(
                model = app.icon?.let { Constants.BASE_URL.trimEnd('/') + it },
                contentDescription = null,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp))
            )
            Spacer(Modifier.height(10.dp))
            Text(app.name, maxLines = 1, style = MaterialTheme.typography.titleMedium)
            // A null or blank short description falls back to the category, so "  " shows the
            // category and never an empty line.
            Text(
                app.shortDescription?.takeIf { it.isNotBlank() } ?: app.category,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
    }
}
