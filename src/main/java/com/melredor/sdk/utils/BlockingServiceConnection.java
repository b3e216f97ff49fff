/*
 * Hands the binder from a service connection callback to one waiting thread. onServiceConnected
 * puts it into a one-slot queue, and waitForBinder blocks on take until it arrives.
 */
package com.melredor.sdk.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BlockingServiceConnection implements ServiceConnection {
    private final LinkedBlockingQueue binderQueue;
    boolean consumed;

    BlockingServiceConnection() {
        this.consumed = false;
        this.binderQueue = new LinkedBlockingQueue(1);
    }

    public final IBinder waitForBinder() throws InterruptedException {
        // waitForBinder works only once per instance: a second call throws IllegalStateException,
        // even if the first call never got a binder.
        if (this.consumed) {
            throw new IllegalStateException();
        }
        this.consumed = true;
        return (IBinder) this.binderQueue.take();
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            this.binderQueue.put(iBinder);
        } catch (InterruptedException e) {
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
