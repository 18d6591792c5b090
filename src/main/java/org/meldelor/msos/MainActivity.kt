/*
 * Builds a single scrolling screen in code, with no layout file, whose buttons open pages of one
 * helpline website in the chosen language. onCreate restores the saved language and calls home,
 * which rebuilds the whole view tree. heading and tile add rows to that tree, and each tile's
 * click passes its path to visit. tr reads the lang field while home runs, so lang must be set
 * before home is called. Switching language saves the choice and calls home again.
 */
package org.meldelor.msos

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class MainActivity : AppCompatActivity() {
    private val base = "https://helpline.example/"
    /**
     * Order matters: index i here pairs with the i-th label in the switcher list inside home.
     * These codes are also the only values accepted from preferences.
     */
    private val languages = listOf("am", "om", "en")
    private var lang = "am"
    private val navy = Color.rgb(14, 52, 91)

    /**
     * Converts dp to pixels and truncates, e.g. 20 at density 2.75 gives 55.
     */
    private fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()

    /**
     * Arguments must come in am, om, en order. Any lang other than om or en yields the Amharic
     * text.
     */
    private fun tr(am: String, om: String, en: String) = when (lang) {
        "om" -> om
        "en" -> en
        else -> am
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fall back to Amharic when the stored language is missing or unknown
        lang = getPreferences(MODE_PRIVATE)
            .getString("sosaa_language", "am")
            ?.takeIf { it in languages } ?: "am"
        home()
    }

    /**
     * Every address gets lang appended, and gets p only when page is non-null. For example,
     * visit("afalugne/", "report") with lang om produces base followed by
     * afalugne/?lang=om&p=report.
     */
    private fun visit(path: String, page: String? = null) {
        val uri = Uri.parse(base + path).buildUpon()
            .appendQueryParameter("lang", lang)
            .apply { if (page != null) appendQueryParameter("p", page) }
            .build()
        // Prefer a custom tab, then any browser, then just show the address
        try {
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()
                .launchUrl(this, uri)
        } catch (e: ActivityNotFoundException) {
            // Reached when no app can show the custom tab. This second attempt asks for any
            // activity that can open the address as a browsable link.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri)
                    .addCategory(Intent.CATEGORY_BROWSABLE))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "Helpline: https://helpline.example/", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Each call makes a fresh root and hands it to setContentView, replacing the previous screen,
     * so no views from earlier calls are reused.
     */
    private fun home() {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.rgb(246, 249, 253))

        // Pads the root by the system bar insets so content stays clear of the status and
        // navigation bars. Returning the insets unchanged passes them on to children.
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val system = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(system.left, system.top, system.right, system.bottom)
            insets
        }

        val scroll = ScrollView(this)
        // Stretches the content to at least the viewport height when it is shorter.
        scroll.setFillViewport(true)

        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(dp(20), dp(20), dp(20), dp(24))

        val icon = ImageView(this)
        icon.setImageResource(R.drawable.sosaa_brand_icon)
        icon.contentDescription = "Helpline"
        // The icon is a 76 dp square, centred horizontally by the gravity on its layout params.
        content.addView(icon, LinearLayout.LayoutParams(dp(76), dp(76)).apply { gravity = Gravity.CENTER_HORIZONTAL })

        heading(content, "Helpline", 32f)
        heading(content, tr(
            "የአዲስ አበባ ድንገተኛ እርዳታ",
            "Gargaarsa hatattamaa Finfinnee",
            "Addis Ababa SOS"
        ), 17f)

        val switcher = LinearLayout(this)
        switcher.orientation = LinearLayout.HORIZONTAL
        // Width 0 with weight 1 gives the three buttons equal thirds of the row. The current
        // language's button is drawn inverted, white text on navy.
        listOf("አማርኛ", "Afaan Oromoo", "English").forEachIndexed { index, label ->
            Button(this).apply {
                text = label
                textSize = 12f
                isAllCaps = false
                setTextColor(if (lang == languages[index]) Color.WHITE else navy)
                backgroundTintList = ColorStateList.valueOf(if (lang == languages[index]) navy else Color.WHITE)
                // lang is set first so the redraw by home uses it. The preference write through
                // apply is asynchronous and is only read back in a later onCreate.
                setOnClickListener {
                    lang = languages[index]
                    getPreferences(MODE_PRIVATE).edit().putString("sosaa_language", lang).apply()
                    home()
                }
                switcher.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        content.addView(switcher)

        val warning = TextView(this).apply {
            text = tr(
                "አስቸኳይ አደጋ ካለ የአደጋ ጊዜ አገልግሎቶችን በቀጥታ ያነጋግሩ። Helpline የአደጋ ጊዜ እርዳታ አይልክም።",
                "Balaa hatattamaa yoo jiraate tajaajila hatattamaa kallattiin qunnamaa. Helpline gargaarsa hatattamaa hin ergu.",
                "In immediate danger, contact official emergency services directly. Helpline does not dispatch emergency responders."
            )
            textSize = 14f
            setTextColor(Color.rgb(120, 35, 30))
            setPadding(0, dp(12), 0, dp(12))
        }
        content.addView(warning)

        // An empty path opens the site root, still with the lang parameter added.
        tile(content, tr("Helpline መነሻ / SOS ሪፖርት", "Helpline / Gabaasa SOS", "Helpline home / SOS report"), "", Color.rgb(161, 36, 44))
        tile(content, tr("ፖሊስ", "Poolisii", "Police directory"), "v25/police.php")
        tile(content, tr("አምቡላንስ", "Ambulaansii", "Ambulance directory"), "v25/ambulance.php")
        tile(content, tr("እሳትና አደጋ መከላከል", "Ittisa balaa ibiddaa", "Fire and rescue directory"), "v25/fire.php")
        tile(content, tr("አፋልጉኝ — የጠፉ ሰዎች", "AFALUGNE — Namoota badan", "AFALUGNE — Missing persons"), "afalugne/", Color.rgb(22, 110, 90))
        // Shares its path with the tile above; only the page value report tells the two apart.
        tile(content, tr("የጠፋ ሰው ያስመዝግቡ", "Nama bade galmeessaa", "Report a missing person"), "afalugne/", Color.rgb(22, 110, 90), "report")
        tile(content, tr("የሕዝብ ጥቆማዎች", "Odeeffannoo uummataa", "Public reports and alerts"), "alerts/")
        tile(content, tr("የምላሽ ሰጪ ምዝገባ", "Galmee kennitoota gargaarsaa", "Responder registration"), "responders/apply.php")

        heading(content, tr("ሕጋዊ መረጃና ግላዊነት", "Odeeffannoo seeraa fi iccitii", "Legal and privacy"), 19f)
        tile(content, tr("የግላዊነት ፖሊሲ", "Imaammata Iccitii", "Privacy Policy"), "privacy-policy.php")
        tile(content, tr("የሕግ ማስታወቂያ", "Beeksisa Seeraa", "Legal Notice"), "legal-notice.php")
        tile(content, tr("የአጠቃቀም ውሎችና ሁኔታዎች", "Haala fi Dambii Itti Fayyadamaa", "Terms and Conditions"), "terms-and-conditions.php")
        tile(content, tr("የኩኪ ቅንብሮች", "Qindaa'ina kukii", "Cookie Settings"), "cookie-settings-v341.php")
        tile(content, tr("መለያ የመሰረዝ ጥያቄ", "Gaaffii akkaawuntii haquu", "Delete Account"), "delete-account.php")

        heading(content, "helpline.example", 15f)
        scroll.addView(content)
        // The scroll view fills the padded root.
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(root)
        // Requests a fresh insets pass so the listener pads this newly set root too.
        ViewCompat.requestApplyInsets(root)
    }

    /**
     * Adds a centred navy text row with 6 dp above and below; size is in sp, as the textSize
     * setter expects.
     */
    private fun heading(content: LinearLayout, value: String, size: Float) {
        val view = TextView(this)
        view.text = value
        view.textSize = size
        view.gravity = Gravity.CENTER
        view.setTextColor(navy)
        view.setPadding(0, dp(6), 0, dp(6))
        content.addView(view)
    }

    /**
     * Adds a full-width button at least 54 dp tall with a 5 dp gap below. Colour defaults to navy,
     * and path and page go unchanged to visit on click.
     */
    private fun tile(content: LinearLayout, label: String, path: String, color: Int = navy, page: String? = null) {
        Button(this).apply {
            text = label
            textSize = 16f
            isAllCaps = false
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(color)
            minHeight = dp(54)
            setPadding(dp(12), dp(12), dp(12), dp(12))
            setOnClickListener { visit(path, page) }
            content.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(5) })
        }
    }
}
