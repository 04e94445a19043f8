/*
 * Holds two shared Retrofit adapters, one for the feed endpoint and one for the config endpoint,
 * each built once when the class loads; subclasses create their API interfaces from them.
 */
package com.draleza.tablet.Networking;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

// Base networking class.
// Set up retrofit singletons here.
public class BaseNetworkService
{
    /**
     * Either URL can be overridden by a JVM system property; otherwise the default is used.
     */
    private static final String BASE_URL = System.getProperty("draleza.feed.url", "https://feed-service.example/api");
    private static final String BASE_CONFIG_URL = System.getProperty("draleza.config.url", "https://config-service.example/api");
    protected static RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(BASE_URL)
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setLog(new AndroidLog("RestAdapterFN|"))
            .build();
    protected static RestAdapter configAdapter = new RestAdapter.Builder()
            .setEndpoint(BASE_CONFIG_URL)
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setLog(new AndroidLog("RestAdapterCF|"))
            .build();
}
