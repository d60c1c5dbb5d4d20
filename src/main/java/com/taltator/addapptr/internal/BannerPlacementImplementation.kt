/*
 * Serves banner requests for one multi-size placement through a pool of BannerAdProvider loaders,
 * capped at configuration.numberOfWorkers. requestAd validates a request, marks it utilized and
 * passes it to requestAdInternal. That method starts a free loader, queues the request in
 * pendingRequests when no loader is free, or arms a ten-second timeout when no configs exist yet.
 * A per-request AdLoader.Delegate wraps a loaded ad in a BannerPlacementLayout and calls the
 * stored listener, and onAdLoadFinished frees the loader and posts the next queued request. Config
 * arrival, resume and cancel each move requests between these stages.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacement
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ServerLogger
import com.taltator.addapptr.internal.module.SynchronizedWeakList
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.Queue
import kotlin.jvm.Synchronized

internal class BannerPlacementImplementation(name: String, context: Context, configuration: BannerConfiguration?) :
    Placement(name, PlacementSize.MultiSizeBanner, false, false), BannerPlacement, BannerPlacementLayout.BannerDestroyListener {

    /**
     * Timeout runnables for requests made while configs were empty; each leaves this list when it
     * fires, when configs arrive, or when its request is cancelled.
     */
    private val emptyConfigAdFailRunnables: MutableList<NoConfigTimeoutRunnable> = ArrayList()
    /**
     * Loader pool, grown lazily in getAdLoader up to configuration.numberOfWorkers and never
     * shrunk here; a loader is reused once isLoading is false.
     */
    private val adLoaders: MutableList<BannerAdProvider> = ArrayList()
    /**
     * Maps each in-flight request to the loader serving it so cancel can reach that loader;
     * entries are removed in onAdLoadFinished.
     */
    private val currentAdRequests: MutableMap<BannerRequest, BannerAdProvider> = HashMap()
    /**
     * FIFO of requests that found no free loader; one entry is drained per finished load, and up
     * to the free worker slots on resume.
     */
    private val pendingRequests: Queue<BannerRequest> = LinkedList()
    private val configuration: BannerConfiguration
    private val handler: Handler
    private val applicationContext: Context

    /**
     * Set on resume and cleared on pause; getAdLoader needs a live activity to create a loader, so
     * no loader is added while it is cleared.
     */
    private var activityReference: WeakReference<Activity>? = null

    /**
     * Ads handed out inside layouts; used to forward pause and resume and to build loadedAdNames,
     * and pruned by onBannerDestroy.
     */
    internal val loadedBannersWeakList: SynchronizedWeakList<Ad> = SynchronizedWeakList()

    init {
        this.configuration =
            if (configuration == null) BannerConfiguration() else BannerConfiguration(configuration)
        applicationContext = context
        // Callbacks and timeouts run on the constructing thread's looper, falling back to the main
        // looper when that thread has none.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    }

    override fun requestAd(request: BannerRequest?, listener: BannerRequestCompletionListener?) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(
                this,
                "Requested ad for placement $realName (reporting name:$reportingName) with request: $request and listener: $listener"
            )
        }
        when {
            request == null -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Ad request ignored, request cannot be null.")
                }
            }
            listener == null -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Ad request ignored, completion listener cannot be null.")
                }
            }
            !isActivityResumed -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(
                        this,
                        "Cannot reload placement: $realName (reporting name:$reportingName) with ad request: $request, activity is paused!"
                    )
                }

                listener.onRequestCompleted(null, BannerRequestError("Activity is paused!"))
                // Marks the request utilized so the same object cannot be retried after the
                // paused-activity failure.
                request.wasUtilized = true
            }
            request.isCancelled -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Ad request ignored, this banner request was cancelled.")
                }
            }
            request.wasUtilized -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Ad request ignored, this banner request has already been utilized.")
                }
            }
            else -> {
                // Marked before loading so a second requestAd with this object hits the
                // wasUtilized branch; the listener is kept on the request because cancel and the
                // no-config timeout read it from there.
                request.wasUtilized = true
                request.completionListener = listener

                // With automatic counting each accepted request reports one ad space; manual mode
                // leaves this to countAdSpace.
                if (!configuration.isManualAdSpaceCounting) {
                    super.reportAdSpace()
                }

                requestAdInternal(request)
            }
        }
    }

    override fun reload(force: Boolean): Boolean {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(
                this,
                "Cannot call \"reloadPlacement\" on this type of placement. " + "Use BannerPlacement.requestAd method instead."
            )
        }
        // Banners load only through requestAd, so reload always refuses.
        return false
    }

    /**
     * Synchronized because requestAd, handler posts, onResume and configsFinishedDownloading all
     * reach it, and it changes the shared request map and queue.
     */
    @Synchronized
    private fun requestAdInternal(request: BannerRequest) {
        if (!configs.isEmpty()) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.i(
                    this,
                    "Loading ad for placement $realName (reporting name:$reportingName) with request: $request"
                )
            }

            if (ServerLogger.shouldLog(ServerLogger.Event.LOGLOAD)) {
                ServerLogger.log("LoadAd called for placement:$reportingName, size:$size")
            }

            // Null when all loaders are busy and the pool is full, or when no activity is held;
            // the request then waits in pendingRequests.
            val adLoader = getAdLoader()
            if (adLoader != null) {
                // The delegate is bound to this request and loader, so results reach this
                // request's listener and the right loader is released in onAdLoadFinished.
                adLoader.setListener(createLoadListener(request, adLoader, request.completionListener))

                currentAdRequests[request] = adLoader
                adLoader.setRequest(request)
                adLoader.load(configs, null)
            } else {
                pendingRequests.add(request)
            }
        } else {
            if (ServerLogger.shouldLog(ServerLogger.Event.LOGLOAD)) {
                ServerLogger.log("LoadAd called for placement without rules available:$reportingName, size:$size")
            }

            // With no configs the request is not queued; it waits for configsFinishedDownloading
            // or fails when the timeout fires.
            postOnNoConfigFailTimeoutAction(request)
        }
    }

    // Fails the request if no config becomes available within 10 seconds.
    private fun postOnNoConfigFailTimeoutAction(request: BannerRequest) {
        // Tracked so configsFinishedDownloading and cancel can remove the runnable before it
        // fires.
        val runnable = NoConfigTimeoutRunnable(request)
        emptyConfigAdFailRunnables.add(runnable)
        handler.postDelayed(
            runnable,
            10000L
        )
    }

    private fun createLoadListener(
        request: BannerRequest,
        loader: BannerAdProvider,
        listener: BannerRequestCompletionListener?
    ): AdLoader.Delegate {
        return object : AdLoader.Delegate {

            /**
             * Only load success and failure matter for banners; the other callbacks do nothing.
             */
            override fun onAdRequested(config: AbstractAdConfig) {}

            override fun onAdNotRequested(config: AbstractAdConfig) {}

            override fun onAdResponse(config: AbstractAdConfig) {}

            override fun onAdWillStartLoading(ad: Ad) {}

            override fun onAdLoaded(ad: Ad) {
                // A request cancelled mid-load still frees its loader, but the ad is discarded and
                // no listener is called here, because cancel already reported the cancellation.
                if (request.isCancelled) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(this@BannerPlacementImplementation, "Loaded ad for cancelled request: $request")
                    }

                    ad.unload()
                    onAdLoadFinished(request, loader)
                } else {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(
                            this@BannerPlacementImplementation,
                            "Loaded ad for placement $realName (reporting name:$reportingName) and request: $request"
                        )
                    }

                    handleAdLoad(ad)
                    // Null when the ad's config has no banner size; the ad is then unloaded and
                    // the request fails with a layout error.
                    val bannerPlacementLayout = prepareNewBannerPlacementLayout(ad, request)
                    if (bannerPlacementLayout != null) {
                        // Destroying the layout calls onBannerDestroy, which drops the ad from
                        // loadedBannersWeakList.
                        bannerPlacementLayout.destroyListener = this@BannerPlacementImplementation
                        loadedBannersWeakList.add(ad)

                        // The loader is released before the listener runs, so the next queued
                        // request is already posted when the caller receives its banner.
                        onAdLoadFinished(request, loader)
                        listener?.onRequestCompleted(bannerPlacementLayout, null)
                    } else {
                        ad.unload()
                        onAdLoadFinished(request, loader)

                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.e(
                                this@BannerPlacementImplementation,
                                "Ad for placement $realName (reporting name:$reportingName) and request: $request was loaded, but failed to prepare placement layout."
                            )
                        }

                        listener?.onRequestCompleted(null, BannerRequestError("Failed to prepare placement layout"))
                    }
                }
            }

            override fun onFailedToLoadAd(reason: String?) {
                onAdLoadFinished(request, loader)

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.i(
                        this@BannerPlacementImplementation,
                        "Failed to load ad for placement $realName (reporting name:$reportingName) and request: $request"
                    )
                }
                // No failure callback for a cancelled request, since cancel has already reported
                // it.
                if (!(listener == null || request.isCancelled)) {
                    listener.onRequestCompleted(
                        null, BannerRequestError(reason)
                    )
                }
            }
        }
    }

    /**
     * A custom size on the ad takes precedence and alone can set dimensionsInPixels; otherwise the
     * config's banner size is used in density units.
     */
    private fun prepareNewBannerPlacementLayout(ad: Ad, request: BannerRequest): BannerPlacementLayout? {
        var adViewWidth: Int
        var adViewHeight: Int
        var dimensionsInPixels = false
        return if (ad.config.bannerSize != null) {
            ad as BannerAd
            val customSize = ad.customSize
            if (customSize != null) {
                adViewWidth = customSize.width
                adViewHeight = customSize.height
                dimensionsInPixels = customSize.areDimensionsInPixels()
            } else {
                // A 320x53 ad is shown as 320x50 when the request accepts that size.
                if (ad.config.bannerSize === BannerSize.Banner320x53) {
                    // A null bannerSizes makes this check false, so the ad keeps 320x53; a request
                    // listing Banner320x50 gets a 320x50 view for a 320x53 ad.
                    if (request.bannerSizes?.contains(BannerSize.Banner320x50) == true) {
                        adViewWidth = BannerSize.Banner320x50.width
                        adViewHeight = BannerSize.Banner320x50.height
                    } else {
                        adViewWidth = ad.config.bannerSize!!.width
                        adViewHeight = ad.config.bannerSize!!.height
                    }
                } else {
                    adViewWidth = ad.config.bannerSize!!.width
                    adViewHeight = ad.config.bannerSize!!.height
                }
            }

            // The layout is built with the application context and presents the ad at once,
            // centered.
            BannerPlacementLayout(adViewWidth, adViewHeight, Gravity.CENTER, applicationContext, dimensionsInPixels)
                .also { it.presentAd(ad) }
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Error, banner ad does not have information about size.")
            }

            null
        }
    }

    @Synchronized
    private fun onAdLoadFinished(request: BannerRequest, loader: BannerAdProvider) {
        // Clears the loader's listener and request so it can serve another request.
        loader.setListener(null)
        loader.setRequest(null)

        currentAdRequests.remove(request)

        // At most one queued request restarts per finished load, and it is posted rather than run
        // inline, so it starts after the current callback returns.
        pendingRequests.poll()?.let {
            handler.post {
                requestAdInternal(it)
            }
        }
    }

    @Synchronized
    override fun cancel(request: BannerRequest) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(
                this,
                "Canceling request: $request for placement $realName (reporting name:$reportingName)"
            )
        }

        // The request leaves at most one stage: the in-flight loader, the pending queue, or the
        // no-config timeout list.
        if (!request.isCancelled) {
            request.isCancelled = true

            currentAdRequests[request]?.let { loader ->
                loader.cancel()
                onAdLoadFinished(request, loader)
            } ?: if (pendingRequests.contains(request)) {
                pendingRequests.remove(request)
            } else {
                emptyConfigAdFailRunnables.find { it.request == request }?.let {
                    handler.removeCallbacks(it)
                    emptyConfigAdFailRunnables.remove(it)
                }
            }
        }

        // Runs on every call, so a repeated cancel or a cancel after completion still reports a
        // cancellation error to the listener.
        request.completionListener?.onRequestCompleted(
            null, BannerRequestError("Request has been cancelled")
        )
    }

    private fun getAdLoader(): BannerAdProvider? {
        // Reuses the first idle loader; a new one is created only when none is idle and the pool
        // is below numberOfWorkers, so with two workers and two busy loaders this returns null.
        var bannerAdLoader = adLoaders.find { !it.isLoading }
        if (bannerAdLoader == null && (adLoaders.size < configuration.numberOfWorkers)) {
            val activity = activityReference?.get()
            if (activity != null) {
                bannerAdLoader = BannerAdProvider(size, this.stats, this.realName)
                // A new loader is resumed with the current activity at once, since onResume only
                // reaches loaders already in the list.
                bannerAdLoader.onResume(activity)
                adLoaders.add(bannerAdLoader)
            } else if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot prepare ad loader- activity is null!")
            }
        }
        return bannerAdLoader
    }

    /**
     * Joins the network names of displayed banners with ", ", so two ads give "A, B"; an empty
     * list falls back to the base value, and an exception while iterating yields "Error accessing
     * list".
     */
    override val loadedAdNames: String
        get() = loadedBannersWeakList.elements.takeIf { it.isNotEmpty() }?.let {
            val loadedAdNames = StringBuilder()
            try {
                for (bannerAd in it) {
                    if (loadedAdNames.isNotEmpty()) {
                        loadedAdNames.append(", ")
                    }

                    loadedAdNames.append(bannerAd.config.network.toString())
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Exception when reading list of loaded ad names: ${e.message}")
                }
                return "Error accessing list"
            }
            loadedAdNames.toString()
        } ?: super.loadedAdNames

    override fun configsFinishedDownloading() {
        super.configsFinishedDownloading()

        // Copies the runnables, cancels their timeouts and clears the list before retrying, so
        // each waiting request is retried once and none of the old timeouts fires afterwards.
        val runnables = listOf(*emptyConfigAdFailRunnables.toTypedArray())
        val requests = mutableListOf<BannerRequest>()
        runnables.forEach {
            handler.removeCallbacks(it)
            requests.add(it.request)
        }
        emptyConfigAdFailRunnables.clear()

        requests.forEach {
            // If configs are still empty, requestAdInternal arms a fresh timeout for the request.
            requestAdInternal(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause reaches loaders and displayed banners; clearing the reference stops getAdLoader
        // from creating loaders until the next resume.
        adLoaders.forEach { it.onPause() }
        loadedBannersWeakList.elements.forEach { it.pause() }
        activityReference?.clear()
    }

    @Synchronized
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        adLoaders.forEach { it.onResume(activity) }
        loadedBannersWeakList.elements.forEach { it.resume(activity) }
        activityReference = WeakReference(activity)

        // Starts queued requests only up to the free worker slots: 3 pending, 2 workers and 1
        // loader start 1 request, while the others wait for onAdLoadFinished.
        if (pendingRequests.isNotEmpty() && (adLoaders.size < configuration.numberOfWorkers)) {
            val neededNumOfRequests: Int =
                pendingRequests.size.coerceAtMost(configuration.numberOfWorkers - adLoaders.size)
            for (i in 0 until neededNumOfRequests) {
                val pendingRequest = pendingRequests.poll()
                if (pendingRequest != null) {
                    requestAdInternal(pendingRequest)
                } else if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Failed to request ad reload on resume, pending requests queue is already empty.")
                }
            }
        }
    }

    override fun onBannerDestroy(ad: Ad) {
        // Keeps loadedAdNames and pause and resume forwarding limited to banners whose layout
        // still exists.
        loadedBannersWeakList.remove(ad)
    }

    override fun countAdSpace() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "CountAdSpace method called for placement $realName (reporting name:$reportingName)")
        }

        // Manual counting must be enabled in the configuration; in automatic mode requestAd
        // already counts each accepted request.
        if (configuration.isManualAdSpaceCounting) {
            super.reportAdSpace()
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Automatic adspace counting is enabled, manual counting is not permitted.")
            }
        }
    }

    override fun getAdType(): AdType {
        return AdType.BANNER
    }

    private inner class NoConfigTimeoutRunnable(val request: BannerRequest) : Runnable {

        override fun run() {
            // Removes itself first so cancel and configsFinishedDownloading no longer find it,
            // then fails the request through its stored listener.
            emptyConfigAdFailRunnables.remove(this)

            request.completionListener?.onRequestCompleted(
                null, BannerRequestError("Config for placement: $realName (reporting name:$reportingName) is empty")
            )
        }
    }

}
