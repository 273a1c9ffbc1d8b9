/*
 * Defines the Binder IPC contract for the video-to-audio service. It has four calls, and each has
 * a fixed transaction code. The service side extends the stub, and onTransact unpacks each
 * incoming parcel and calls the matching method. Callers get an object from asInterface: either
 * the stub itself when it is in the same process, or a proxy. The proxy writes the descriptor
 * token and arguments into a parcel and sends them through transact. Parcels carry values by
 * position only, so both sides must agree on the descriptor, the codes and the argument order.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VideoToAudioInterface extends IInterface {

    /**
     * The arguments travel as five strings followed by two ints. The proxy writes them and
     * onTransact reads them in exactly this order, so adding or reordering parameters must change
     * both places together.
     */
    void convertVideo(String inputPath, String outputPath, String format, String bitrateMode, String audioBitrate, int quality, int durationMs) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Unlike the other calls, this declares no RemoteException. The proxy instead reports any
     * transport failure as false.
     */
    boolean isRunning();

    String getName() throws RemoteException;

    public abstract static class VideoToAudioStub extends Binder implements
            VideoToAudioInterface {

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 3. onTransact dispatches on these
         * numbers, so client and service must be built with the same values.
         */
        public static final int TRANSACTION_convertVideo = (
                IBinder.FIRST_CALL_TRANSACTION + 0);

        public static final int TRANSACTION_stop = (
                IBinder.FIRST_CALL_TRANSACTION + 1);

        public static final int TRANSACTION_isRunning = (
                IBinder.FIRST_CALL_TRANSACTION + 2);

        public static final int TRANSACTION_getName = (
                IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * The proxy writes this string as the interface token, and enforceInterface checks it on
         * the service side. queryLocalInterface also uses it as the lookup key, so it must be
         * identical on both sides.
         */
        private static final String DESCRIPTOR = "com.talletor.slideshowmaker.mnpphototovideo.converter.service.VideoToAudioInterface";

        public VideoToAudioStub() {
            // Registers this object under the descriptor. That lets queryLocalInterface return it
            // within the same process, so asInterface can skip building a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a VideoToAudioInterface,
         * generating a proxy if needed.
         */
        public static VideoToAudioInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the service's own process the binder is the stub and is returned directly.
            // Across processes queryLocalInterface returns null, and a proxy wraps the remote
            // binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof VideoToAudioInterface)) {
                return (VideoToAudioInterface) iin;
            }
            return new VideoToAudioProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system's descriptor query. It is answered with the
                // descriptor and no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_convertVideo: {
                    // Reads the token written by writeInterfaceToken. If it does not match, a
                    // SecurityException is thrown before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String inputPath = data.readString();
                    String outputPath = data.readString();
                    String format = data.readString();
                    String bitrateMode = data.readString();
                    String audioBitrate = data.readString();
                    int quality = data.readInt();
                    int durationMs = data.readInt();
                    // Runs on the binder thread that received the call. writeNoException is only
                    // reached after convertVideo returns, so a proxy caller stays blocked for the
                    // whole conversion call.
                    convertVideo(inputPath,outputPath,format,bitrateMode,audioBitrate,quality, durationMs);

                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRunning();
                    reply.writeNoException();
                    // The boolean is sent as an int (1 or 0). The proxy treats any nonzero value
                    // as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final class VideoToAudioProxy implements
                VideoToAudioInterface {
            private IBinder remote;

            VideoToAudioProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public final void convertVideo(final String inputPath, final String outputPath, final String format, final String bitrateMode, final String audioBitrate, final int quality, final int durationMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(inputPath);
                    data.writeString(outputPath);
                    data.writeString(format);
                    data.writeString(bitrateMode);
                    data.writeString(audioBitrate);
                    data.writeInt(quality);
                    data.writeInt(durationMs);

                    // Flags 0 make this a synchronous call: transact returns only after the
                    // service's onTransact has finished and written the reply.
                    this.remote.transact(TRANSACTION_convertVideo, data, reply, 0);
                    // Rethrows an exception that the service side wrote in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels are
                    // always returned.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean isRunning() {
                // Starts as false, and the empty catch swallows any Throwable from transact or
                // reading the reply. An unreachable service therefore reads as not running instead
                // of throwing.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isRunning, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readInt();
                } catch (Throwable e) {
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public final String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getName, data, reply, 0);
                    reply.readException();
                    // The string is read before the finally block recycles the reply parcel.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
