/*
 * Shows the live ticker by handing AppConfig.livetickerUrl to WebviewFragment.
 */
package de.sytevia.tifosi.fragment

import de.sytevia.tifosi.AppConfig

class LivetickerFragment : WebviewFragment(AppConfig.livetickerUrl)
