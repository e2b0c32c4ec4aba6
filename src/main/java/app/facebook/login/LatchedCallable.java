/*
 * Runs a PendingCall, stores its value in the owner's e field and counts down the latch held in
 * its f field, so a waiting thread can read the value.
 */
package app.facebook.login;

import androidx.appcompat.widget.m_2;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import sdk.PendingCall;

public final class LatchedCallable implements Callable {
    public final m_2 owner;
    public final Callable callable;

    @Override
    public final Object call() throws Exception {
        m_2 owner = this.owner;
        Callable callable = this.callable;
        try {
            // If call() throws, e keeps its old value and the exception reaches the caller after
            // the latch is released.
            owner.e = callable.call();
        } finally {
            // Release anyone waiting for the value, even if the call failed.
            CountDownLatch latch = (CountDownLatch) owner.f;
            if (latch != null) {
                latch.countDown();
            }
        }
        return null;
    }

    public LatchedCallable(m_2 owner, PendingCall callable) {
        this.owner = owner;
        this.callable = callable;
    }
}
