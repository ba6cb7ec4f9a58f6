/*
 * Stand-in written for this project for Play services' App Indexing API, which no registry
 * serves: the Api the app adds to its client, and start / end calls that index nothing (no Play
 * services on this host).
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = OfflineClient.api("AppIndex.API");

    public static final class AppIndexApi {

        public static void start(GoogleApiClient client, Action action) {
        }

        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
