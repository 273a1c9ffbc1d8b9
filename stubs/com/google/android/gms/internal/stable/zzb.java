// Stand-in for Google Play services' binder base class com.google.android.gms.internal.stable.zzb
// (not served here): the local (Binder) side of an AIDL-style interface with the given descriptor.
package com.google.android.gms.internal.stable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class zzb extends Binder implements IInterface {

    protected zzb(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
