/*
 * Shows an about page for the current language: a square hero image, a title, an HTML body and
 * tappable email and phone rows, with a dialog that confirms before dialing. When currentLang
 * changes, the LaunchedEffect clears the shown state and starts two coroutines that run side by
 * side. One fetches the page by slug and saves it locally. The other fetches contact data, saves
 * it, and falls back to saved app data when the fetch yields nothing. Each refresh drops its
 * result if the language changed while it ran, and isLoading stays true until both jobs have
 * joined.
 */
package com.brabetro.dono25.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.PageDetail
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.ui.theme.MyApplicationTheme

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

import timber.log.Timber

@Composable
fun AboutScreen(modifier: Modifier = Modifier, isDarkTheme: Boolean = true) {
    // The repository and data store are kept across recompositions, so each recomposition does not
    // build a new one.
    val repository = remember { RadioAppsRepository() }
    val context = LocalContext.current
    val localDataStore = remember { LocalDataStore(context) }
    val scope = rememberCoroutineScope()
    
    // The LaunchedEffect and both refresh lambdas are keyed on this value, so a language change
    // rebuilds them and starts a new load.
    val currentLang by LanguageManager.currentLanguage.collectAsState()
    
    // A null pageDetail means there is no page to show. The spinner and the retry block below both
    // depend on that.
    var pageDetail by remember { mutableStateOf<PageDetail?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var socialLinks by remember { mutableStateOf<List<SocialLink>>(emptyList()) }
    var contactEmail by remember { mutableStateOf<String?>(null) }
    var contactPhone by remember { mutableStateOf<String?>(null) }
    // The dialog is drawn only while showCallPrompt is true and phoneToCall is non-null. Closing
    // the dialog resets only the flag and leaves the number in place.
    var showCallPrompt by remember { mutableStateOf(false) }
    var phoneToCall by remember { mutableStateOf<String?>(null) }

    // Starts the intent, or says that the label can't be opened when no app on the device takes it.
    fun startOrSayCannotOpen(intent: Intent, label: String) = runCatching { context.startActivity(intent) }.onFailure {
        // The toast text is the localized cannot_open string with the label filled in, for example
        // the email address or the phone number.
        val message = UzbekStrings.getFormatted("cannot_open", mapOf("label" to label), UzbekStrings.isLatinLangCode(currentLang))
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // Functions to load data
    suspend fun loadPageDetailLocal(): PageDetail? {
        // This reads the manager's language at call time, not the screen's currentLang. The
        // refresh lambdas later compare the two.
        val langCode = LanguageManager.currentLanguageValue()
        return try {
            Timber.d("AboutScreen: fetching about page from API")
            // The page is looked up by the fixed slug about.
            val response = repository.getPageBySlug("about", langCode)
            Timber.d("AboutScreen: getPageBySlug full response=$response")
            val page = response?.page
            if (page == null) {
                Timber.w("AboutScreen: page is null in response, response=$response")
            } else {
                val heroUrl = page.hero?.url
                val title = page.title
                val content = page.content
                Timber.d("AboutScreen: got page - title='$title', hero_url='$heroUrl', content_length=${content?.length ?: 0}")
                // Only a non-null page is saved. A null page is still returned, so the caller can
                // tell that nothing arrived.
                localDataStore.savePageDetail("about", page)
            }
            page
        } catch (e: Throwable) {
            Timber.e(e, "AboutScreen: page fetch failed")
            null
        }
    }
    
    // A null result means there was no contact or the call failed. A non-null Pair may still hold
    // a null email or phone.
    suspend fun loadContactInfoLocal(langCode: String): Pair<String?, String?>? {
        return try {
            Timber.d("AboutScreen: fetching contact info from API for lang=$langCode")
            val appLite = repository.getAppLite(langCode)
            val contact = appLite?.contact
            if (contact == null) {
                Timber.w("AboutScreen: contact is null in response")
                null
            } else {
                Timber.d("AboutScreen: got contact - email=${contact.email}, phone=${contact.phone}")
                // The whole app data is saved, and only when it contains a contact. The cache
                // fallback in refreshContactInfo reads it back later.
                localDataStore.saveAppLite(appLite)
                Pair(contact.email, contact.phone)
            }
        } catch (e: Throwable) {
            Timber.e(e, "AboutScreen: contact fetch failed")
            null
        }
    }

    // Each call launches a new job in the screen's scope and returns it. The LaunchedEffect can
    // then join the job, while the retry button ignores it.
    val refreshPageDetail: () -> Job = remember(currentLang) {
        {
            scope.launch {
                errorMessage = null
                val freshPage = loadPageDetailLocal()
                // A fetch that outlived its language leaves the new language's state alone.
                if (currentLang != LanguageManager.currentLanguageValue()) return@launch
                if (freshPage != null) {
                    pageDetail = freshPage
                    errorMessage = null
                } else if (pageDetail == null) {
                    // The error appears only when no page is shown. If a page is already on
                    // screen, a failed refresh keeps it and stays silent.
                    errorMessage = "Could not load about page. Check network and retry."
                }
            }
        }
    }
    
    // Contact data is refreshed separately from the page, so one fetch failing does not block the
    // other.
    val refreshContactInfo: () -> Job = remember(currentLang) {
        {
            scope.launch {
                val freshContact = loadContactInfoLocal(currentLang)
                if (currentLang != LanguageManager.currentLanguageValue()) return@launch
                if (freshContact != null) {
                    contactEmail = freshContact.first
                    contactPhone = freshContact.second
                } else if (contactEmail.isNullOrBlank() && contactPhone.isNullOrBlank()) {
                    val cached = localDataStore.getAppLite()
                    contactEmail = cached?.contact?.email
                    contactPhone = cached?.contact?.phone
                }
            }
        }
    }

    // Each new language restarts this effect. Clearing the state first keeps the previous
    // language's content off screen while the new one loads.
    LaunchedEffect(currentLang) {
        Timber.d("AboutScreen: LaunchedEffect started for langCode: $currentLang")
        // Clear the previous language's content before fetching fresh data
        
        pageDetail = null  // Clear old page detail
        contactEmail = null
        contactPhone = null
        errorMessage = null
        isLoading = true
        Timber.d("AboutScreen: cleared state for language change")
        
        Timber.d("AboutScreen: starting network requests for langCode=$currentLang")
        // isLoading is cleared once both fetches have finished.
        scope.launch {
            try {
                // Both refresh calls start their jobs right away, so the two fetches run at the
                // same time. joinAll returns only after both have finished.
                joinAll(refreshPageDetail(), refreshContactInfo())
            } finally {
                isLoading = false
            }
        }
    }

    // Call prompt dialog
    if (showCallPrompt && phoneToCall != null) {
        val isLatin = UzbekStrings.isLatinLangCode(currentLang)
        // The body text replaces the literal $callTarget placeholder in the localized string with
        // the chosen number.
        AlertDialog(
            onDismissRequest = { showCallPrompt = false },
            title = { Text(UzbekStrings.get("call_title", isLatin)) },
            text = { 
                Text(UzbekStrings.get("call_text", isLatin).replace("\$callTarget", phoneToCall.toString()))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showCallPrompt = false
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            phoneToCall?.let { Uri.parse("tel:$it") }
                        ).apply {
                            // ACTION_DIAL with a tel: URI opens the dialer with the number filled
                            // in, so the user still has to place the call.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // A tablet without a dialer says so instead of crashing.
                        startOrSayCannotOpen(intent, phoneToCall.orEmpty())
                    }
                ) {
                    Text(UzbekStrings.get("call_button", isLatin))
                }
            },
            dismissButton = {
                TextButton(onClick = { showCallPrompt = false }) {
                    Text(UzbekStrings.get("cancel", isLatin))
                }
            }
        )
    }

    // All outer paddings and section gaps below come from this layout.
    val layout = rememberPhonePageLayout()
    Box(modifier = modifier.fillMaxSize()) {
        val scrollState = rememberScrollState()
        // The padding is applied before verticalScroll, so it stays around the scrolling area
        // instead of scrolling with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = layout.horizontalPadding,
                    end = layout.horizontalPadding,
                    top = layout.topPadding,
                    bottom = layout.bottomPadding
                )
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Hero image section at top
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                shape = RoundedCornerShape(30.dp),
            ) {
                // While imageUrl is null or blank, the card shows only the gradient background.
                val imageUrl = pageDetail?.hero?.url
                // This logs on every recomposition of the card content, not only when the URL
                // changes.
                Timber.d("AboutScreen: hero image URL = $imageUrl")
                
                // Background gradient fallback or actual image
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.linearGradient(
                                listOf(Color(0xFF1E3A8A), Color(0xFF0F172A))
                            )
                        )
                ) {
                    // The image is drawn on top of the gradient, so the gradient stays visible
                    // until the image has loaded, and also if loading fails.
                    if (!imageUrl.isNullOrBlank()) {
                        val imgRequest = ImageRequest.Builder(context)
                            .data(imageUrl)
                            .crossfade(true)
                            .build()
                        
                        // Crop fills the square card and trims whatever does not fit. The content
                        // description falls back to the localized station title.
                        AsyncImage(
                            model = imgRequest,
                            contentDescription = pageDetail?.title ?: UzbekStrings.getByLangCode("about_station_title", currentLang),
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(layout.sectionGap))

            // Title section
            val titleText = pageDetail?.title ?: UzbekStrings.get("about_station_title", UzbekStrings.isLatinLangCode(currentLang))
            // If no page has loaded, the title shows the localized fallback. Its colour depends on
            // isDarkTheme.
            Text(
                text = titleText,
                color = if (isDarkTheme) Color.White else Color(0xFF0052CC),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 8.dp)
            )

            // pageDetail is cleared on every language change, so the spinner shows during each
            // language load until the page arrives or both fetches end.
            if (isLoading && pageDetail == null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    CircularProgressIndicator(color = if (isDarkTheme) Color.White else Color(0xFF0052CC))
                }
            }

            // Retry reruns only the page fetch. It does not refetch the contact data or set
            // isLoading.
            errorMessage?.let { message ->
                Spacer(modifier = Modifier.height(layout.compactGap))
                Text(
                    text = message,
                    color = Color.Red,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(layout.compactGap))
                Button(
                    onClick = { refreshPageDetail() }
                ) {
                    Text(UzbekStrings.get("retry", UzbekStrings.isLatinLangCode(currentLang)))
                }
            }

            // Content section - Render HTML
            pageDetail?.content?.let { content ->
                Spacer(modifier = Modifier.height(layout.sectionGap))
                
                // The factory runs once per AndroidView instance; the colour and HTML are set in
                // update, so a later change to content or theme is applied to the same view.
                androidx.compose.ui.viewinterop.AndroidView(
                    factory = { ctx -> android.widget.TextView(ctx) },
                    update = { view ->
                        view.apply {
                            // The TextView is not themed through Compose, so its text colour is
                            // set here by hand to match the title colour.
                            setTextColor(if (isDarkTheme) android.graphics.Color.WHITE else android.graphics.Color.parseColor("#0052CC"))
                            // Legacy mode adds blank lines between block elements such as
                            // paragraphs.
                            text = androidx.core.text.HtmlCompat.fromHtml(content, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    }
                )
            }

            Spacer(modifier = Modifier.height(layout.sectionGap))

            // Contact Information Section
            contactEmail?.let { email ->
                    val isLatin = UzbekStrings.isLatinLangCode(currentLang)
                    // The row appears only when an email exists. Tapping it opens an app through a
                    // mailto: URI with ACTION_SENDTO.
                    ContactLinkRow(
                        label = UzbekStrings.get("email_label", isLatin),
                        value = email,
                        isDarkTheme = isDarkTheme,
                        onClick = {
                            val intent = Intent(
                                Intent.ACTION_SENDTO,
                                Uri.parse("mailto:$email")
                            ).apply {
                                // NEW_TASK lets startActivity work from this context even when it
                                // is not an Activity.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // A device without an email app says so instead of crashing.
                            startOrSayCannotOpen(intent, email)
                        }
                    )
                }

            // Tapping the phone row does not dial right away. It stores the number and opens the
            // confirmation dialog above.
            contactPhone?.let { phone ->
                    val isLatin = UzbekStrings.isLatinLangCode(currentLang)
                    ContactLinkRow(
                        label = UzbekStrings.get("phone_label", isLatin),
                        value = phone,
                        isDarkTheme = isDarkTheme,
                        onClick = {
                            phoneToCall = phone
                            showCallPrompt = true
                        }
                    )
                }

            // The larger final gap keeps the last row clear of the bottom edge when the page is
            // scrolled to the end.
            Spacer(modifier = Modifier.height(layout.largeGap))
        }
    }
}

/**
 * The whole row is clickable, with the label on the left and the value pushed to the right by
 * SpaceBetween.
 */
@Composable
fun ContactLinkRow(
    label: String,
    value: String,
    isDarkTheme: Boolean = true,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC),
            fontSize = 12.sp
        )
        Text(
            text = value,
            color = if (isDarkTheme) Color.White else Color(0xFF0052CC),
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * This renders the screen inside the app theme using the default dark theme.
 */
@Preview(showBackground = true)
@Composable
fun AboutPreview() {
    MyApplicationTheme {
        AboutScreen()
    }
}
