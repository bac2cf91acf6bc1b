/*
 * Shows one store app's detail page in Jetpack Compose. It collects the selected app, the load
 * error and the install progress from AppStoreViewModel, starts a load whenever the id or package
 * name changes, and then draws an error state, a spinner or the full scrolling page. The install
 * area combines two inputs. InstallProgress from the view model takes precedence while a download,
 * an installer launch or a failure is current. Otherwise the InstallState from
 * rememberInstallState chooses between Install, Update and Open. Local flags for the permission
 * hint, the zoomed screenshot and the uninstall dialog live in remembered state, and the viewer
 * and dialog are drawn after the scrolling column.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import coil.compose.AsyncImage
import com.syvodex.appstore.data.AppDetail
import com.syvodex.appstore.data.AppSummary
import com.syvodex.appstore.install.ApkInstaller
import com.syvodex.appstore.install.InstallProgress
import com.syvodex.appstore.install.InstallState
import com.syvodex.appstore.install.InstalledAppsChecker
import com.syvodex.appstore.install.rememberInstallState

/**
 * Prefix for the relative icon and screenshot paths from AppDetail, joined by plain string
 * templates, so its trailing slash is the only separator between it and each path.
 */
private const val BACKEND_BASE_URL = "https://appstore.example/"

/**
 * App detail screen: header, stats, install actions, screenshots, description
 * and the security & data card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDetailScreen(
    appId: String?,
    packageName: String? = null,
    myPackages: Set<String>,
    topCharts: List<AppSummary>,
    onOpenDeveloper: (Int) -> Unit,
    onAppClick: (Int) -> Unit,
    viewModel: AppStoreViewModel,
    onBack: () -> Unit,
) {
    // Each of these StateFlows recomposes the whole screen on a new value, and the when below
    // reads error and app together to choose what to draw.
    val app by viewModel.selectedApp.collectAsState()
    val error by viewModel.error.collectAsState()
    val installProgress by viewModel.installProgress.collectAsState()
    val context = LocalContext.current

    // Set only when a tap found install permission missing, and cleared by the next tap that finds
    // it granted. It only controls the hint text. Because it uses remember and not
    // rememberSaveable, it resets if the screen is recreated.
    var awaitingPermission by remember { mutableStateOf(false) }
    // Index into screenshotUrlsList of the screenshot shown full screen; null means the viewer is
    // closed.
    var zoomedScreenshotIndex by remember { mutableStateOf<Int?>(null) }
    var showUninstallConfirm by remember { mutableStateOf(false) }

    // Loads by id, or else by package name; an earlier app's install progress is dropped.
    LaunchedEffect(appId, packageName) {
        viewModel.clearInstallProgress()
        // appId wins when both are given, and nothing loads when both are null. The effect is
        // keyed on both values, so plain recompositions do not reload.
        if (appId != null) viewModel.loadAppById(appId.toInt()) else if (packageName != null) viewModel.loadAppByPackage(packageName)
    }
    // Back from the installer, the install state shows again in place of "Opening the installer…".
    LifecycleResumeEffect(Unit) {
        // Only LaunchingInstaller is cleared on resume, so a Downloading bar or a Failed message
        // stays in place. LifecycleResumeEffect requires the onPauseOrDispose block, and here it
        // does nothing.
        if (viewModel.installProgress.value == InstallProgress.LaunchingInstaller) viewModel.clearInstallProgress()
        onPauseOrDispose { }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(app?.name.orEmpty()) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Order matters: a non-null error is shown even when app also holds a value, and the
            // spinner appears only while there is no error and no app.
            when {
                error != null -> EmptyState(
                    title = "Couldn't load this app",
                    subtitle = error ?: "",
                )

                app == null -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator() }

                else -> {
                    // app is a delegated property, so the compiler cannot smart-cast it. The
                    // branch above has already ruled out null here.
                    val detail = app!!
                    // Takes the package name and the version code offered by the store, and yields
                    // the InstallState that InstallButton uses when no install progress is
                    // current.
                    val installState = rememberInstallState(
                        detail.packageName,
                        detail.versionCode
                    )
                    // Keyed on the screenshot paths, so URLs are rebuilt only when they change.
                    // Both the thumbnails and the viewer index into this one list, so an index
                    // means the same image in each.
                    val screenshotUrlsList = remember(detail.screenshots) {
                        detail.screenshots.map { "$BACKEND_BASE_URL$it" }
                    }

                    Column(
                        Modifier
                            .verticalScroll(rememberScrollState())
                            .fillMaxSize()
                            .padding(20.dp)
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            // With no icon path the model is null and no URL is built. The fixed
                            // 88dp size keeps the header layout unchanged.
                            AsyncImage(
                                model = detail.icon?.let { "$BACKEND_BASE_URL$it" },
                                contentDescription = null,
                                modifier = Modifier
                                    .size(88.dp)
                                    .clip(RoundedCornerShape(20.dp))
                            )
                            Spacer(Modifier.width(16.dp))
                            Column {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        detail.name,
                                        style = MaterialTheme.typography.headlineSmall
                                    )
                                    if (detail.verified) {
                                        Spacer(Modifier.width(8.dp))
                                        VerifiedChip()
                                    }
                                }
                                val developerAccount = detail.developerAccount
                                // A linked developer account makes the name tappable, passing the
                                // account id to onOpenDeveloper. Without one, the plain developer
                                // string is shown, and a blank string is treated like a missing
                                // one, so it reads "Unknown developer".
                                if (developerAccount != null) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(
                                            developerAccount.displayName,
                                            color = MaterialTheme.colorScheme.primary,
                                            modifier = Modifier.clickable {
                                                onOpenDeveloper(
                                                    developerAccount.id
                                                )
                                            },
                                        )
                                        // Uses the account's own verified flag, which is separate
                                        // from detail.verified shown by VerifiedChip above.
                                        if (developerAccount.verified) {
                                            Spacer(Modifier.width(4.dp))
                                            Text(
                                                "",
                                                color = MaterialTheme.colorScheme.primary,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                } else {
                                    Text(
                                        detail.developer?.ifBlank { null } ?: "Unknown developer",
                                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f),
                                    )
                                }
                            }
                        }

                        Spacer(Modifier.height(20.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(24.dp)
                        ) {
                            Stat("Version", detail.version)
                            Stat("Size", detail.sizeHuman)
                            // The download count is shown as the raw number, with no grouping or
                            // abbreviation.
                            Stat("Downloads", "${detail.downloads}")
                            Stat("Category", detail.category)
                        }

                        Spacer(Modifier.height(20.dp))
                        // onInstallClick serves Install, Update and Retry alike, so each of them
                        // passes through the same permission check.
                        InstallButton(
                            state = installState,
                            progress = installProgress,
                            onInstallClick = {
                                if (detail.downloadUrl != null) {
                                    // If installs are not yet allowed, the permission request is
                                    // opened and the hint flag is set. No install starts here, so
                                    // the user must come back and tap again. When
                                    // detail.downloadUrl is null, the tap does nothing.
                                    if (!ApkInstaller.canRequestPackageInstalls(context)) {
                                        awaitingPermission = true
                                        ApkInstaller.requestInstallPermission(context)
                                    } else {
                                        awaitingPermission = false
                                        // Starts the install through the view model. Its
                                        // installProgress flow then replaces the button with a
                                        // progress bar, the installer message or a failure.
                                        viewModel.install(detail)
                                    }
                                }
                            },
                            onOpenClick = { InstalledAppsChecker.launch(context, detail.packageName) },
                            onUninstallClick = { showUninstallConfirm = true },
                        )
                        if (awaitingPermission) {
                            Text(
                                "Once you've allowed installs from Paps App Store, come back and tap Install again.",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f),
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(top = 10.dp),
                            )
                        }

                        // With no screenshots, the whole row and its top spacing are left out.
                        if (screenshotUrlsList.isNotEmpty()) {
                            Spacer(Modifier.height(28.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Items are indices rather than URLs so that the tapped position
                                // can be stored in zoomedScreenshotIndex. The description counts
                                // from 1, so index 0 reads "Screenshot 1".
                                items(screenshotUrlsList.indices.toList()) { idx ->
                                    AsyncImage(
                                        model = screenshotUrlsList[idx],
                                        contentDescription = "Screenshot ${idx + 1}",
                                        modifier = Modifier
                                            .height(240.dp)
                                            .clip(RoundedCornerShape(16.dp))
                                            .clickable { zoomedScreenshotIndex = idx },
                                    )
                                }
                            }
                        }

                        Spacer(Modifier.height(28.dp))
                        Text(
                            "About this app",
                            style = MaterialTheme.typography.titleLarge
                        )
                        Spacer(Modifier.height(8.dp))
                        // ifBlank applies only to description. A blank description falls back to
                        // shortDescription, which is shown even if it is itself blank. "No
                        // description yet." appears only when shortDescription is null.
                        Text(
                            detail.description?.ifBlank { null } ?: detail.shortDescription ?: "No description yet.",
                            style = MaterialTheme.typography.bodyLarge,
                        )

                        Spacer(Modifier.height(28.dp))
                        Text(
                            "Security & data",
                            style = MaterialTheme.typography.titleLarge
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Safety starts with understanding how this app handles your data, and whether the build itself matches what the developer uploaded.",
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(12.dp))
                        // Receives the whole AppDetail and builds its rows from the verification
                        // flag, the checksum, the ads flag and the dataSafety fields.
                        SecurityCard(detail)

                        Spacer(Modifier.height(40.dp))
                    }

                    // Full-screen screenshot viewer overlay.
                    val zoomedIndex = zoomedScreenshotIndex
                    // zoomedScreenshotIndex is a delegated var, so it is copied into a local val
                    // to smart-cast it to Int.
                    if (zoomedIndex != null) {
                        // Placed after the Column in the same Box so it is drawn over the page.
                        // onDismiss resets the index to null, which removes the viewer.
                        ScreenshotViewer(
                            screenshots = screenshotUrlsList,
                            startIndex = zoomedIndex,
                            onDismiss = { zoomedScreenshotIndex = null },
                        )
                    }

                    if (showUninstallConfirm) {
                        // Both buttons hide the dialog first, and tapping outside dismisses it as
                        // well. Only Confirm hands the package name to
                        // InstalledAppsChecker.requestUninstall.
                        AlertDialog(
                            onDismissRequest = { showUninstallConfirm = false },
                            confirmButton = {
                                TextButton(onClick = {
                                    showUninstallConfirm = false
                                    InstalledAppsChecker.requestUninstall(context, detail.packageName)
                                }) { Text("Uninstall") }
                            },
                            dismissButton = {
                                TextButton(onClick = {
                                    showUninstallConfirm = false
                                }) { Text("Cancel") }
                            },
                            title = {
                                Text("Uninstall ${detail.name}?")
                            },
                            text = {
                                Text("This removes the app from your device. You can always reinstall it here later.")
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Pill-shaped label. The 999dp corner radius exceeds half of any height the chip can take, so its
 * ends are always fully round. It is internal, so other screens in the module can reuse it.
 */
@Composable
internal fun VerifiedChip() {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(
                MaterialTheme.colorScheme.primary
                    .copy(alpha = .16f)
            )
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "✓ Verified",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Four rows are always drawn: build verification, ads, collected data and shared data. Two more
 * appear only when dataSafety sets the matching flag, and only the deletion row passes isLast.
 */
@Composable
private fun SecurityCard(detail: AppDetail) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(
                1.dp,
                MaterialTheme.colorScheme.outline,
                RoundedCornerShape(18.dp)
            )
            .padding(horizontal = 20.dp)
    ) {
        SecurityRow(
            icon = "",
            title = if (detail.verified) "Verified build" else "Not yet verified",
            subtitle = detail.checksumSha256?.let { "SHA-256 on file — ${it.take(16)}" }
                ?: "No checksum on file for this build yet.",
        )
        SecurityRow(
            icon = "",
            title = if (detail.containsAds) "Contains ads" else "",
        )
        SecurityRow(
            icon = "",
            title = "This app may collect these data types",
            subtitle = detail.dataSafety.collects.ifEmpty { null }?.joinToString("") ?: "Nothing declared",
        )
        SecurityRow(
            icon = "",
            title = "This app may share these data types with third parties",
            subtitle = detail.dataSafety.shares.ifEmpty { null }?.joinToString("") ?: "Nothing declared",
        )
        if (detail.dataSafety.encryptedInTransit) {
            SecurityRow(icon = "", title = "Data is encrypted in transit")
        }
        if (detail.dataSafety.deletionRequestable) {
            SecurityRow(
                icon = "",
                title = "You can request that data be deleted",
                isLast = true
            )
        }
    }
}

/**
 * Draws one icon-and-text row, then a divider unless isLast is true. The subtitle and its 2dp gap
 * are drawn only when a subtitle is passed.
 */
@Composable
private fun SecurityRow(icon: String, title: String, subtitle: String? = null, isLast: Boolean = false) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(icon, modifier = Modifier.padding(end = 14.dp))
        Column {
            Text(title, style = MaterialTheme.typography.titleMedium)
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp))
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
    if (!isLast) {
        Divider(color = MaterialTheme.colorScheme.outline)
    }
}

/**
 * Bold value above a dimmed small label, used for the row of four facts under the header.
 */
@Composable
private fun Stat(label: String, value: String) {
    Column {
        Text(value, fontWeight = FontWeight.Bold)
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f),
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Any current install progress takes precedence over the installed state. When progress is null or
 * of another subtype, the choice falls through to InstallState, and an InstallState not handled
 * below draws no button at all.
 */
@Composable
private fun InstallButton(
    state: InstallState,
    progress: InstallProgress?,
    onInstallClick: () -> Unit,
    onOpenClick: () -> Unit,
    onUninstallClick: () -> Unit,
) {
    when (progress) {
        is InstallProgress.Downloading ->
            Column {
                LinearProgressIndicator(
                    progress = progress.fraction,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(999.dp)),
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Downloading ${(progress.fraction * 100).toInt()}",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

        is InstallProgress.LaunchingInstaller ->
            Text("Opening the installer…", style = MaterialTheme.typography.bodyMedium)

        is InstallProgress.Failed ->
            Column {
                Text(
                    progress.message,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                // Retry calls the same onInstallClick as Install, so the download URL and
                // permission checks run again before the view model retries.
                Button(
                    onClick = onInstallClick,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Retry")
                }
            }

        else -> when (state) {
            is InstallState.NotInstalled ->
                Button(onClick = onInstallClick, modifier = Modifier.fillMaxWidth()) {
                    Text("Install")
                }

            is InstallState.UpdateAvailable ->
                Column {
                    Button(onClick = onInstallClick, modifier = Modifier.fillMaxWidth()) {
                        Text("Update")
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "You have ${state.installedVersionName} installed",
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(onClick = onUninstallClick, modifier = Modifier.fillMaxWidth()) {
                        Text("Uninstall")
                    }
                }

            is InstallState.UpToDate ->
                Column {
                    OutlinedButton(onClick = onOpenClick, modifier = Modifier.fillMaxWidth()) {
                        Text("Open")
                    }
                    Spacer(Modifier.height(10.dp))
                    TextButton(onClick = onUninstallClick, modifier = Modifier.fillMaxWidth()) {
                        Text("Uninstall")
                    }
                }

            else -> {}
        }
    }
}
