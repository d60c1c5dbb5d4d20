package de.sytevia.tifosi

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import de.sytevia.tifosi.fragment.WebviewFragment

/**
 * Shows the link of a news item (extra "url") in a web view, with the extra "title" as its title.
 */
class BrowserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        title = intent.getStringExtra("title")
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, WebviewFragment(intent.getStringExtra("url") ?: ""))
            .commit()
    }
}
