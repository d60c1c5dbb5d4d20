/*
 * Walks the whole app as a user would, for a visual record rather than assertions. Once the
 * backend and providers are running and the league table has loaded, it selects each bottom
 * navigation item and, where a section has a pager, every page in it. show prints a text summary
 * of each screen, answers any open dialog and renders the window into a numbered PNG. screens
 * counts the pictures so the file names keep the order of visits.
 */
package de.sytevia.tifosi

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.testing.Backend
import de.sytevia.tifosi.testing.Phone
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): runs the app in Robolectric as a phone would, goes through every
 * section and tab, prints what each screen shows and writes a picture of it to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Started once for the class, before any activity is built.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backend() = Backend.start()
    }

    private lateinit var activity: MainActivity
    private var screens = 0

    @Test
    fun start() {
        Phone.startProviders()
        // Waits up to the default five seconds for the profis table, so the results section has
        // data the first time it is shown.
        Phone.idleUntil { RequestData.tableProfis.isNotEmpty() }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        for (item in listOf(R.id.navigation_news, R.id.navigation_results, R.id.navigation_settings)) {
            // Calls from the previous section end before the switch, so none reaches a fragment
            // that is being replaced.
            Phone.drainCalls()
            navigation.selectedItemId = item
            // The condition is never true, so this always runs the full five seconds, letting
            // background loads finish and post their results.
            Phone.idleUntil { false }
            val sectionName = navigation.menu.findItem(item).title.toString()
            val section = activity.supportFragmentManager.findFragmentById(R.id.container)!!
            val pager = section.view?.findViewById<ViewPager2>(R.id.pager)
            // A section without a pager is shown whole, as one screen.
            if (pager == null) {
                show(sectionName, section.requireView())
                continue
            }
            for (position in 0 until pager.adapter!!.itemCount) {
                pager.setCurrentItem(position, false)
                val tab = section.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.text
                var page: Fragment? = null
                // The page is found by the tag ViewPager2's fragment adapter gives it, "f" plus
                // the item id, which equals the position here; the wait ends when the page is
                // resumed and its list or message shows.
                Phone.idleUntil {
                    page = section.childFragmentManager.findFragmentByTag("f$position")
                    page?.isResumed == true && loaded(page!!.requireView())
                }
                // the ad placements answer on the main looper
                shadowOf(Looper.getMainLooper()).idle()
                show("$sectionName / $tab", page!!.requireView())
            }
        }
    }

    /** A list page is loaded when its list or its message shows. */
    private fun loaded(view: View): Boolean {
        // A page without itemsRecyclerView counts as loaded at once.
        val list = view.findViewById<RecyclerView>(R.id.itemsRecyclerView) ?: return true
        val message = view.findViewById<TextView>(R.id.errorTextView)
        return list.visibility == View.VISIBLE || message.visibility == View.VISIBLE
    }

    private fun show(name: String, view: View) {
        // A fixed 1080 by 1920 measure and layout makes both the text dump and the picture reflect
        // a phone-sized screen.
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        println("== $name")
        // An open dialog is printed and then closed, through its positive button when it is an
        // AlertDialog that has one and otherwise by dismiss, so it does not cover later screens.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("   dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
            (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick() ?: dialog.dismiss()
            Phone.idleUntil { false }
        }
        val list = view.findViewById<RecyclerView>(R.id.itemsRecyclerView)
        val message = view.findViewById<TextView>(R.id.errorTextView)
        val web = view.findViewById<WebView>(R.id.webView) ?: view as? WebView
        // A web view is reported before a message, and a message before a list; only the first
        // three laid-out rows are printed, each cut to 150 characters, and any other screen prints
        // up to 30 texts.
        when {
            web != null -> println("   web view: " + shadowOf(web).lastLoadedUrl)
            message?.visibility == View.VISIBLE -> println("   message: " + message.text)
            list != null -> {
                println("   ${list.adapter?.itemCount ?: 0} rows")
                (0 until minOf(3, list.childCount)).forEach { println("   - " + texts(list.getChildAt(it)).joinToString(" | ").take(150)) }
            }
            else -> texts(view).take(30).forEach { println("   - $it") }
        }
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The name is the two-digit screen count plus the title with each run of non-letters
        // turned into one dash, lower-cased: the fifth screen, "News / Top", becomes
        // 05-news-top.png.
        val file = File("target/screens/%02d-%s.png".format(++screens, name.replace(Regex("[^A-Za-z]+"), "-").lowercase()))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The texts a view shows, with the state of its check boxes. */
    private fun texts(view: View): List<String> = when {
        // Hidden views give nothing, and neither do their children; CheckBox is tested before
        // TextView because it is one, so it shows its state instead of its label.
        view.visibility != View.VISIBLE -> emptyList()
        view is CheckBox -> listOf(if (view.isChecked) "[x]" else "[ ]")
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
