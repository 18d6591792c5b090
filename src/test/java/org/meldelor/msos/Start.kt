/*
 * Starts the app in its host, Robolectric, as Android would: the launcher activity named in the
 * manifest, then prints what its screen shows, row by row. Run it with mvn -q test -Dtest=Start.
 */
package org.meldelor.msos

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        textViews(activity.window.decorView).forEach { println(it.text) }
    }
}

/** The text rows under view, in the order they are drawn from top to bottom. */
fun textViews(view: View): List<TextView> = when (view) {
    is TextView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}
