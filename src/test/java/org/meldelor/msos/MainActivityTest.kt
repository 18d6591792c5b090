/*
 * Robolectric tests drive MainActivity through what it shows: each test starts a fresh activity
 * with start(), flattens the content root into TextViews with textViews, and clicks buttons by
 * their exact label. The chosen language is saved in the activity's preferences under
 * "sosaa_language", so a later start() in the same test shows what earlier clicks saved. The
 * selected language button is recognised by white text on a navy tint. Link tests read the next
 * intent recorded by the activity's shadow, covering the path from Custom Tab to plain browser to
 * toast.
 */
package org.meldelor.msos

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val navy = Color.rgb(14, 52, 91)

    private fun start() = Robolectric.setupActivity(MainActivity::class.java)
    /**
     * The first child of the content frame is the layout the activity sets, and every view lookup
     * starts from it.
     */
    private fun root(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    private fun rows(activity: Activity) = textViews(root(activity)).map { it.text.toString() }
    /**
     * single throws when the label is absent or appears twice, so a duplicated label fails the
     * test here.
     */
    private fun button(activity: Activity, label: String) = textViews(root(activity)).single { it.text == label }
    private fun click(activity: Activity, label: String) = button(activity, label).performClick()

    /** Whether the button reads white on navy, as the current language's does. */
    private fun current(activity: Activity, label: String) = button(activity, label).let { it.currentTextColor == Color.WHITE && it.backgroundTintList!!.defaultColor == navy }

    /**
     * U+1200..U+137F is the Ethiopic Unicode block; any character in it counts as Amharic script.
     */
    private fun hasEthiopic(text: String) = text.any { it in '\u1200'..'\u137F' }

    @Test
    fun startShowsAmharicHomeAndFallsBackFromUnknownLanguage() {
        val activity = start()
        val rows = rows(activity)
        // Reaches the icon through three first children, so reordering the header layout breaks
        // this lookup.
        val icon = ((root(activity).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        assertEquals(R.drawable.sosaa_brand_icon, shadowOf(icon.drawable).createdFromResId)
        assertEquals(listOf("Helpline", "የአዲስ አበባ ድንገተኛ እርዳታ", "አማርኛ", "Afaan Oromoo", "English"), rows.take(5))
        assertEquals(21, rows.size)
        assertEquals("ሕጋዊ መረጃና ግላዊነት", rows[14])
        assertTrue(current(activity, "አማርኛ") && !current(activity, "English"))

        // Saves an unsupported code before restarting; identical rows prove the activity falls
        // back to Amharic instead of failing.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("sosaa_language", "fr").commit()
        val again = start()
        assertEquals(rows, rows(again))
        assertTrue(current(again, "አማርኛ"))
    }

    @Test
    fun switchingLanguageRedrawsSavesAndReopensInIt() {
        val activity = start()
        click(activity, "English")
        val english = rows(activity)
        assertTrue(english.filter { it != "አማርኛ" }.none(::hasEthiopic))
        assertTrue("Addis Ababa SOS" in english && "Legal and privacy" in english)
        assertTrue(current(activity, "English") && !current(activity, "አማርኛ"))
        assertEquals("en", activity.getPreferences(Activity.MODE_PRIVATE).getString("sosaa_language", null))
        // A fresh start reads the saved preference, so it must reopen in English.
        assertEquals(english, rows(start()))

        click(activity, "Afaan Oromoo")
        val oromo = rows(activity)
        assertTrue("Gargaarsa hatattamaa Finfinnee" in oromo && "Addis Ababa SOS" !in oromo)
        assertEquals(oromo, rows(start()))
    }

    @Test
    fun tileOpensItsPageInCustomTab() {
        val activity = start()
        click(activity, "Afaan Oromoo")
        click(activity, "Nama bade galmeessaa")
        val report = shadowOf(activity).nextStartedActivity
        assertEquals("https://helpline.example/afalugne/?lang=om&p=report", report.dataString)
        // EXTRA_SESSION is set by CustomTabsIntent, so its presence shows the page opens in a
        // Custom Tab.
        assertTrue(report.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        click(activity, "Helpline / Gabaasa SOS")
        assertEquals("https://helpline.example/?lang=om", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun openingFallsBackToBrowserThenToast() {
        val activity = start()
        // With checks on, starting an activity that nothing resolves throws, so this click must
        // end in the long toast.
        shadowOf(activity.application).checkActivities(true)
        click(activity, "ፖሊስ")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("Helpline: https://helpline.example/", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)

        val uri = Uri.parse("https://helpline.example/v25/police.php?lang=am")
        val browsable = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Registers a resolver only for the plain browsable view intent, so the second click falls
        // back to it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(browsable, browser)
        click(activity, "ፖሊስ")
        val started = shadowOf(activity).nextStartedActivity
        // filterEquals compares action, data and categories but ignores extras, which the next
        // assertion checks separately.
        assertTrue(started.filterEquals(browsable))
        assertFalse(started.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun rootIsPaddedBySystemBarInsets() {
        val root = root(start())
        // Each side gets a distinct value, so padding applied to the wrong side fails.
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build()
        ViewCompat.dispatchApplyWindowInsets(root, insets)
        assertEquals(listOf(1, 2, 3, 4), listOf(root.paddingLeft, root.paddingTop, root.paddingRight, root.paddingBottom))
    }
}
