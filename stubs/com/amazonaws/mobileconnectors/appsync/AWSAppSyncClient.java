/*
 * Stand-in for the AWS AppSync client (the AppSync client runtime is not served). It takes the
 * GraphQL URL and API key from the "AppSync" section of an AWSConfiguration and hands queries to
 * GraphQLCall, which posts them there.
 */
package com.amazonaws.mobileconnectors.appsync;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;

import org.json.JSONObject;

public class AWSAppSyncClient {
  private final String serverUrl;
  private final String apiKey;

  private AWSAppSyncClient(Builder builder) {
    JSONObject appSync = builder.awsConfiguration.optJsonObject("AppSync");
    serverUrl = appSync.optString("ApiUrl");
    apiKey = "API_KEY".equals(appSync.optString("AuthMode")) ? appSync.optString("ApiKey") : null;
  }

  public static Builder builder() {
    return new Builder();
  }

  public <D extends Operation.Data, T, V extends Operation.Variables> GraphQLCall<T> query(Query<D, T, V> query) {
    return new GraphQLCall<>(query, serverUrl, apiKey);
  }

  public static class Builder {
    private AWSConfiguration awsConfiguration;

    /** The real client keeps the context for its caches; this one has none. */
    public Builder context(Context context) {
      return this;
    }

    public Builder awsConfiguration(AWSConfiguration awsConfiguration) {
      this.awsConfiguration = awsConfiguration;
      return this;
    }

    public AWSAppSyncClient build() {
      return new AWSAppSyncClient(this);
    }
  }
}
