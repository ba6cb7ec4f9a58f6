/*
 * Stand-in written for this project: Play services' App Indexing and Drive APIs are served by no
 * registry, and this host has no Play services. OfflineClient is the client both stand-in APIs
 * build: it never connects, and reports API_UNAVAILABLE to the GoogleApiClient that asks it to.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public class OfflineClient implements Api.Client {

    /** An Api whose clients are OfflineClients. */
    public static Api<Api.ApiOptions.NoOptions> api(String name) {
        return new Api<>(name, new Api.AbstractClientBuilder<OfflineClient, Api.ApiOptions.NoOptions>() {
            @Override
            public OfflineClient buildClient(Context context, Looper looper, ClientSettings settings,
                                             Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                                             OnConnectionFailedListener listener) {
                return new OfflineClient(looper);
            }
        }, new Api.ClientKey<OfflineClient>());
    }

    private final Handler handler;

    private OfflineClient(Looper looper) {
        handler = new Handler(looper);
    }

    /** Reports, on the GoogleApiClient's thread, that there is no service to bind. */
    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        // Unlike a real Play services client, which binds to the Google Play services service,
        // connect here binds nothing: it always posts an API_UNAVAILABLE result to the callbacks
        // on the looper's thread, so the GoogleApiClient never sees this client connected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
            }
        });
    }

    @Override public int getMinApkVersion() { return 0; }
    @Override public Intent getSignInIntent() { return null; }
    @Override public IBinder getServiceBrokerBinder() { return null; }
    @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
    @Override public String getLastDisconnectMessage() { return null; }
    @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
    @Override public void disconnect() { }
    @Override public void disconnect(String reason) { }
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
    @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
    @Override public boolean isConnected() { return false; }
    @Override public boolean isConnecting() { return false; }
    @Override public boolean providesSignIn() { return false; }
    @Override public boolean requiresAccount() { return false; }
    @Override public boolean requiresGooglePlayServices() { return false; }
    @Override public boolean requiresSignIn() { return false; }
    @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
}
