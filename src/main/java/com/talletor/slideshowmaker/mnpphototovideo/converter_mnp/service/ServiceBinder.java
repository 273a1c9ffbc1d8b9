/*
 * Starts the video-to-audio service and binds activities to it. Each successful bind stores a
 * forwarding connection in a static map, keyed by a new ContextWrapper, and returns a handle that
 * wraps that same wrapper. unbind uses the handle to find and remove the connection. The
 * forwarding connection publishes the connected interface in the static service field before
 * passing each callback on to the caller's own connection. The field is cleared on disconnect, or
 * when the last recorded binding is removed.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

public final class ServiceBinder {

    /**
     * Keyed by the ContextWrapper created in bind. Every call makes a new wrapper, so each
     * successful bind adds its own entry, even for the same activity.
     */
    private static HashMap<Context, ForwardingConnection> bindings = new HashMap<>();

    /**
     * Null until the first connection arrives. It is shared by all bindings, so it holds the most
     * recently connected interface.
     */
    public static VideoToAudioInterface service = null;

    /**
     * Start the VideoToAudioService and bind to it.
     *
     * @param context The {@link Activity} to use; its parent is used when it has one.
     * @param conn The {@link ServiceConnection} to use.
     * @return The {@link ServiceHandle} we're using, or null if binding failed.
     */
    public static ServiceHandle bind(final Activity context, ServiceConnection conn) {
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // bindService below passes flags 0, without BIND_AUTO_CREATE, so the binding does not
        // create the service itself. This startService call is what brings it up, and a started
        // service keeps running after unbind.
        contextWrapper.startService(new Intent(contextWrapper, VideoToAudioService.class));
        ForwardingConnection connection = new ForwardingConnection(conn);
        if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, VideoToAudioService.class), connection, 0)) {
            // Only a successful bind is recorded. On failure the map is left unchanged and null is
            // returned.
            bindings.put(contextWrapper, connection);
            return new ServiceHandle(contextWrapper);
        }
        return null;
    }

    /**
     * Unbind the application from the VideoToAudioService.
     *
     * @param handle The {@link ServiceHandle} to use
     */
    public static void unbind(final ServiceHandle handle) {
        if (handle == null) {
            return;
        }

        final ContextWrapper contextWrapper = handle.context;
        // The entry is removed before unbinding. A second unbind with the same handle therefore
        // finds nothing and returns early, so unbindService is not called twice for one
        // connection.
        final ForwardingConnection binding = bindings.remove(contextWrapper);

        if (binding == null) {
            return;
        }

        contextWrapper.unbindService(binding);
        if (bindings.isEmpty()) {
            service = null;
        }

    }

    public static final class ServiceHandle {
        ContextWrapper context;

        ServiceHandle(final ContextWrapper context) {
            this.context = context;
        }
    }

    static final class ForwardingConnection implements ServiceConnection {

        ServiceConnection delegate;

        ForwardingConnection(final ServiceConnection client) {
            delegate = client;
        }

        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            // The static field is set before the caller's callback runs, so the caller can already
            // use ServiceBinder.service inside onServiceConnected.
            ServiceBinder.service = VideoToAudioInterface.VideoToAudioStub.asInterface(service);
            if (delegate != null) {
                delegate.onServiceConnected(name, service);
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            if (delegate != null) {
                delegate.onServiceDisconnected(name);
            }
            // Cleared only after the delegate has run, so the delegate still sees the old
            // reference during its callback.
            service = null;
        }
    }
}
