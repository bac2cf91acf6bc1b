/*
 * Holds the app store screen state as read-only StateFlows, each backed by a private mutable flow
 * that only this class writes. The catalog, app and developer loads each launch a coroutine in
 * viewModelScope, clear the error, call a fresh ApiService, and then store either the result or a
 * message from friendlyError. Sign-in state starts from TokenStore. A successful Keycloak callback
 * marks the user signed in and refreshes the profile and downloads. Signing out clears them again.
 * Search history goes straight through to Prefs.
 */
package com.syvodex.appstore.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syvodex.appstore.data.ApiClient
import com.syvodex.appstore.data.ApiService
import com.syvodex.appstore.data.AppDetail
import com.syvodex.appstore.data.AppSummary
import com.syvodex.appstore.data.AuthResult
import com.syvodex.appstore.data.CategoryCount
import com.syvodex.appstore.data.DeveloperAppsResponse
import com.syvodex.appstore.data.DeveloperProfile
import com.syvodex.appstore.data.KeycloakAuthManager
import com.syvodex.appstore.data.Prefs
import com.syvodex.appstore.data.TokenStore
import com.syvodex.appstore.install.ApkInstaller
import com.syvodex.appstore.install.InstallProgress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException

class AppStoreViewModel(application: Application) : AndroidViewModel(application) {

    val prefs = Prefs(application)
    val tokenStore = TokenStore(application)
    private val authManager = KeycloakAuthManager(application, tokenStore)

    private val _apps = MutableStateFlow<List<AppSummary>>(emptyList())
    val apps: StateFlow<List<AppSummary>> = _apps

    private val _categories = MutableStateFlow<List<CategoryCount>>(emptyList())
    val categories: StateFlow<List<CategoryCount>> = _categories

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _selectedApp = MutableStateFlow<AppDetail?>(null)
    val selectedApp: StateFlow<AppDetail?> = _selectedApp

    private val _installProgress = MutableStateFlow<InstallProgress?>(null)
    val installProgress: StateFlow<InstallProgress?> = _installProgress

    private val _developerApps = MutableStateFlow<DeveloperAppsResponse?>(null)
    val developerApps: StateFlow<DeveloperAppsResponse?> = _developerApps

    /**
     * This is read once from TokenStore at construction. After that, only handleAuthCallback and
     * signOut change it.
     */
    private val _isSignedIn = MutableStateFlow(tokenStore.isSignedIn())
    val isSignedIn: StateFlow<Boolean> = _isSignedIn

    private val _profile = MutableStateFlow<DeveloperProfile?>(null)
    val profile: StateFlow<DeveloperProfile?> = _profile

    private val _authBusy = MutableStateFlow(false)
    val authBusy: StateFlow<Boolean> = _authBusy

    private val _authError = MutableStateFlow<String?>(null)
    val authError: StateFlow<String?> = _authError

    private val _myDownloads = MutableStateFlow<List<AppSummary>>(emptyList())
    val myDownloads: StateFlow<List<AppSummary>> = _myDownloads

    private val _libraryLoading = MutableStateFlow(false)
    val libraryLoading: StateFlow<Boolean> = _libraryLoading

    init {
        // When stored tokens exist, only the profile is fetched here. myDownloads stays empty
        // until refreshMyDownloads is called.
        if (_isSignedIn.value) refreshProfile()
    }

    /**
     * A client is built anew on every call from the current tokenStore, so refreshCatalog builds
     * two.
     */
    private fun api(): ApiService = ApiClient.create(tokenStore)

    fun refreshCatalog(category: String? = null, search: String? = null) {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                // The two requests run one after the other. If listApps throws, categories are not
                // fetched and keep their previous value. If listCategories throws, the new apps
                // list has already been stored.
                _apps.value = api().listApps(category, search).apps
                _categories.value = api().listCategories().categories
            } catch (e: Exception) {
                _error.value = friendlyError(e)
            } finally {
                _loading.value = false
            }
        }
    }

    fun loadAppById(id: Int) {
        viewModelScope.launch {
            _error.value = null
            // The previous app is cleared before the request, so a stale detail is never shown
            // while loading. On failure it stays null and only error is set.
            _selectedApp.value = null
            try {
                _selectedApp.value = api().getApp(id)
            } catch (e: Exception) {
                _error.value = friendlyError(e)
            }
        }
    }

    fun loadAppByPackage(packageName: String) {
        viewModelScope.launch {
            _error.value = null
            _selectedApp.value = null
            try {
                _selectedApp.value = api().getAppByPackage(packageName)
            } catch (e: Exception) {
                _error.value = friendlyError(e)
            }
        }
    }

    fun loadDeveloper(id: Int) {
        viewModelScope.launch {
            _error.value = null
            // As with selectedApp, this is reset to null first and stays null if the request
            // fails.
            _developerApps.value = null
            try {
                _developerApps.value = api().getDeveloperApps(id)
            } catch (e: Exception) {
                _error.value = friendlyError(e)
            }
        }
    }

    fun install(app: AppDetail) {
        viewModelScope.launch {
            // Every progress update replaces installProgress. The last value stays set until
            // clearInstallProgress is called.
            ApkInstaller.downloadAndInstall(getApplication<Application>(), tokenStore, app) { progress ->
                _installProgress.value = progress
            }
        }
    }

    fun clearInstallProgress() { _installProgress.value = null }
    fun clearSelectedApp() { _selectedApp.value = null }

    // ---- Search history ----
    fun searchHistory(): List<String> = prefs.searchHistory()
    /**
     * Empty or whitespace-only queries are dropped here and never reach Prefs.
     */
    fun recordSearch(query: String) { if (query.isNotBlank()) prefs.addSearchHistoryEntry(query) }
    fun clearSearchHistory() = prefs.clearSearchHistory()
    fun removeSearch(query: String) = prefs.removeSearchHistoryEntry(query)

    // ---- Auth (Keycloak) ----

    /** Starts the Keycloak login; an error message returned by it is put into [authError]. */
    fun startLogin() {
        _authError.value = null
        // A null return means the login started. Any non-null string is treated as the error
        // message.
        authManager.startLogin()?.let { _authError.value = it }
    }

    /** Completes the login with the code and state from the redirect. */
    fun handleAuthCallback(code: String, state: String) {
        viewModelScope.launch {
            _authBusy.value = true
            _authError.value = null
            // On success, refreshProfile and refreshMyDownloads each launch their own coroutine.
            // authBusy therefore turns false before those requests finish.
            when (val result = authManager.completeLogin(code, state)) {
                is AuthResult.Success -> {
                    _isSignedIn.value = true
                    refreshProfile()
                    refreshMyDownloads()
                }
                is AuthResult.Failed -> _authError.value = result.message
            }
            _authBusy.value = false
        }
    }

    fun signOut() {
        // This runs synchronously with no coroutine. selectedApp and developerApps are left
        // untouched, so only the account-bound flows are reset.
        authManager.signOut()
        _isSignedIn.value = false
        _profile.value = null
        _myDownloads.value = emptyList()
    }

    private fun refreshProfile() {
        viewModelScope.launch {
            // Failures are swallowed. The profile keeps its previous value, and neither error nor
            // authError is touched.
            try { _profile.value = api().getMe() } catch (_: Exception) { /* non-fatal */ }
        }
    }

    fun refreshMyDownloads() {
        // This reads TokenStore directly rather than isSignedIn. When signed out, the list is
        // emptied without any network call, and libraryLoading never turns true.
        if (!tokenStore.isSignedIn()) { _myDownloads.value = emptyList(); return }
        viewModelScope.launch {
            _libraryLoading.value = true
            try {
                _myDownloads.value = api().getMyDownloads().apps
            } catch (_: Exception) {
                // Non-fatal; the current list is kept
            } finally {
                _libraryLoading.value = false
            }
        }
    }

    /**
     * The host check is case-sensitive and is tried before the timeout check, which also takes a
     * socket's "Read timed out". A null message falls back to the generic text.
     */
    private fun friendlyError(e: Exception): String = when {
        // For example, an exception with message "connect timeout" is not a
        // SocketTimeoutException, but it still matches the case-insensitive "timeout" test. Any
        // other non-null message is shown to the user as it stands.
        e.message?.contains("Unable to resolve host") == true ->
            "Can't reach Paps App Store right now. Check your connection."
        e is SocketTimeoutException || e.message?.contains("timeout", ignoreCase = true) == true ->
            "The server took too long to respond."
        else -> e.message ?: "Something went wrong talking to the server."
    }
}
