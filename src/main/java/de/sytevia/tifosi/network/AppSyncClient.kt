package de.sytevia.tifosi.network

import android.content.Context

import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient

/**
 * Hands out the app's one AppSync client, built on first use from res/raw/awsconfiguration.json
 * (GraphQL URL, region, auth mode and API key).
 */
class AppSyncClient {
    companion object {
        private var client: AWSAppSyncClient? = null
    }

    @Synchronized
    fun get(context: Context): AWSAppSyncClient? {
        if (client == null) {
            client = AWSAppSyncClient.builder()
                .context(context.applicationContext)
                .awsConfiguration(AWSConfiguration(context))
                .build()
        }
        return client
    }
}
