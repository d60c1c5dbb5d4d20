/*
 * Shows the page at url in a WebView with JavaScript, a wide viewport, overview fit and zoom
 * turned on. The WebView is set up and the page is loaded again in every onResume, so returning to
 * the fragment reloads the page. Subclasses can fix the address through the constructor argument.
 */
package de.sytevia.tifosi.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import de.sytevia.tifosi.R

// The default url gives the no-argument constructor that restores the fragment after a restart.
open class WebviewFragment(val url: String = "") : Fragment() {
  private val webView get() = requireView().findViewById<WebView>(R.id.webView)
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_browser, container, false)
  }

  @SuppressLint("SetJavaScriptEnabled")
  fun initWebView() {
    webView.webViewClient = WebViewClient()
    webView.webChromeClient = WebChromeClient()
    webView.settings.javaScriptEnabled = true
    webView.settings.useWideViewPort = true
    webView.settings.loadWithOverviewMode = true
    webView.settings.setSupportZoom(true)
    webView.loadUrl(url)
  }

  override fun onResume() {
    super.onResume()
    // This runs on every resume, so any scrolling or navigation done in the page is lost when the
    // fragment comes back.
    initWebView()
  }

}
