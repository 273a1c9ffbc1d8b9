// Stand-in for Google Play services' binder proxy base class com.google.android.gms.internal.stable.zza
// (not served here): the proxy side of an AIDL-style interface, holding the remote binder.
package com.google.android.gms.internal.stable;

import android.os.IBinder;
import android.os.IInterface;

public class zza implements IInterface {

    private final IBinder remote;

    protected zza(IBinder remote, String descriptor) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
