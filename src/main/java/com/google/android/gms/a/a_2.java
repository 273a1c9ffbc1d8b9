package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzb;

public interface a_2 extends IInterface {

    class a_3 extends zzb implements a_2 {

        public a_3() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * A null binder gives null. An in-process object is returned as it is. A remote binder is
         * wrapped in a proxy that uses the same interface descriptor.
         */
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof a_2) {
                return (a_2) queryLocalInterface;
            }
            return new a_4(binder);
        }

        public static final class a_4 extends zza implements a_2 {
            a_4(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
