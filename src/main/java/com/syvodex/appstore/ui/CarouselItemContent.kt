/*
 * Builds one carousel entry for a lazy list. It looks up the app at the given index, which must be
 * within items or the lookup throws. It wraps the app in a fixed-width elevated card whose click
 * sends the app's id to onOpenApp.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syvodex.appstore.data.AppSummary

internal class CarouselItemContent(
    private val items: List<AppSummary>,
    private val onOpenApp: (Int) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val app = items[index]
        ElevatedCard(
            onClick = CarouselCardClick(onOpenApp, app),
            modifier = Modifier.width(220.dp)
        ) {
            // CarouselCardContent's invoke extends ColumnScope, and the card's content lambda
            // supplies that scope as its receiver.
            with(CarouselCardContent(app)) {
                invoke()
            }
        }
    }
}
