/*
 * Stand-in written for this project for Play services' Drive API, which no registry serves: the
 * Api and the scope the app asks for; its client never connects (no Play services on this host).
 */
package com.google.android.gms.drive;

import com.google.android.gms.appindexing.OfflineClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api<Api.ApiOptions.NoOptions> API = OfflineClient.api("Drive.API");

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
}
