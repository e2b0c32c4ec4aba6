/*
 * Thread-safe SimplePool: acquire and release both hold mLock, so callers on different threads
 * never take or return elements at the same time.
 */
package util;

import androidx.core.util.Pools.SimplePool;

public final class SynchronizedPool<T> extends SimplePool<T> {
    public final Object mLock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public final T acquire() {
        synchronized (mLock) {
            return (T) super.acquire();
        }
    }

    @Override
    public final boolean release(T element) {
        synchronized (mLock) {
            return super.release(element);
        }
    }
}
