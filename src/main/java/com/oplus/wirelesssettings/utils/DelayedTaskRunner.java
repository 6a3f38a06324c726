/*
 * Lets callers post runnables to an Android Handler and later cancel them by the same runnable,
 * although the handler only ever receives a wrapper. Each post creates a RunnableNode holding the
 * runnable and its RunnableWrapper, links it right after the sentinel head of a doubly linked
 * list, and posts the wrapper. A wrapper unlinks its node when it runs, and removeCallbacks finds
 * a node by identity, unlinks it and cancels its wrapper. Messages skip the list and go straight
 * to the handler, which forwards them to the optional callback.
 */
package com.oplus.wirelesssettings.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DelayedTaskRunner
{
    /**
     * One lock shared by the head and every node, so edits anywhere in the list are serialised; it
     * has to be reentrant because findAndRemove calls remove while already holding it.
     */
    private Lock lock;
    /**
     * Sentinel with a null runnable that is never posted; scans start at its next node.
     */
    final RunnableNode head;
    /**
     * Holds the callback strongly so that the weak reference inside CallbackHandler stays set for
     * as long as the runner is alive.
     */
    private final Handler.Callback callback;
    private final CallbackHandler handler;

    public DelayedTaskRunner() {
        this.lock = new ReentrantLock();
        this.head = new RunnableNode(this.lock, null);
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    public DelayedTaskRunner(final Handler.Callback callback) {
        this.lock = new ReentrantLock();
        this.head = new RunnableNode(this.lock, null);
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    public DelayedTaskRunner(final Looper looper) {
        this.lock = new ReentrantLock();
        this.head = new RunnableNode(this.lock, null);
        this.callback = null;
        this.handler = new CallbackHandler(looper);
    }

    public DelayedTaskRunner(final Looper looper, final Handler.Callback callback) {
        this.lock = new ReentrantLock();
        this.head = new RunnableNode(this.lock, null);
        this.callback = callback;
        this.handler = new CallbackHandler(looper, new WeakReference<Handler.Callback>(callback));
    }

    /**
     * Null input gives null; otherwise the new node goes in front of all earlier ones, so the list
     * runs newest first.
     */
    private RunnableWrapper wrapRunnable(final Runnable runnable) {
        if (runnable == null) {
            return null;
        }
        final RunnableNode node = new RunnableNode(this.lock, runnable);
        this.head.insertAfter(node);
        return node.wrapper;
    }

    public final Looper getLooper() {
        return this.handler.getLooper();
    }

    public final Message obtainMessage(final int what) {
        return this.handler.obtainMessage(what);
    }

    public final Message obtainMessage(final int what, final int arg1, final int arg2) {
        return this.handler.obtainMessage(what, arg1, arg2);
    }

    public final Message obtainMessage(final int what, final int arg1, final int arg2, final Object obj) {
        return this.handler.obtainMessage(what, arg1, arg2, obj);
    }

    public final Message obtainMessage(final int what, final Object obj) {
        return this.handler.obtainMessage(what, obj);
    }

    /**
     * A null runnable returns false without touching the list or the handler; otherwise the
     * handler receives the wrapper, never the caller's runnable.
     */
    public final boolean post(final Runnable runnable) {
        boolean post;
        if (runnable == null) {
            post = false;
        }
        else {
            post = this.handler.post(this.wrapRunnable(runnable));
        }
        return post;
    }

    public final boolean postDelayed(final Runnable runnable, final long delayMillis) {
        boolean postDelayed;
        if (runnable == null) {
            postDelayed = false;
        }
        else {
            postDelayed = this.handler.postDelayed(this.wrapRunnable(runnable), delayMillis);
        }
        return postDelayed;
    }

    /**
     * Because the list runs newest first, posting r twice and then calling removeCallbacks(r)
     * cancels only the second post's wrapper, and the first still runs. A runnable that has
     * already run unlinked itself, so nothing is found and the handler is not called.
     */
    public final void removeCallbacks(final Runnable runnable) {
        final RunnableWrapper wrapper = this.head.findAndRemove(runnable);
        if (wrapper != null) {
            this.handler.removeCallbacks(wrapper);
        }
    }

    public final void removeCallbacksAndMessages(final Object token) {
        this.handler.removeCallbacksAndMessages(token);
    }

    public final void removeMessages(final int what) {
        this.handler.removeMessages(what);
    }

    public final boolean sendEmptyMessageDelayed(final int what, final long delayMillis) {
        return this.handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessage(final Message message) {
        return this.handler.sendMessage(message);
    }

    public final boolean sendMessageDelayed(final Message message, final long delayMillis) {
        return this.handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Pairs a caller's runnable with the wrapper that is actually posted; prev and next change
     * only while the shared lock is held.
     */
    static class RunnableNode
    {
        final Runnable runnable;
        RunnableNode prev;
        RunnableNode next;
        final RunnableWrapper wrapper;
        Lock lock;

        public RunnableNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The wrapper reaches the runnable and this node only through weak references, while
            // this node holds the runnable strongly in its own field.
            this.wrapper = new RunnableWrapper(new WeakReference<Runnable>(runnable), new WeakReference<RunnableNode>(this));
        }

        /**
         * Splices node between this node and its old successor; for example, head→A becomes
         * head→node→A, with A.prev now pointing at node.
         */
        public void insertAfter(RunnableNode node) {
            this.lock.lock();
            try {
                RunnableNode nextNode = this.next;
                if (nextNode != null) {
                    nextNode.prev = node;
                }
                node.next = nextNode;
                this.next = node;
                node.prev = this;
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Clears its own links after unlinking, so a second call changes nothing and still returns
         * the same wrapper.
         */
        public RunnableWrapper remove() {
            this.lock.lock();
            try {
                if (this.prev != null) {
                    this.prev.next = this.next;
                }
                if (this.next != null) {
                    this.next.prev = this.prev;
                }
                this.prev = null;
                this.next = null;
            } finally {
                this.lock.unlock();
            }
            return this.wrapper;
        }

        /**
         * Compares by identity and removes only the first match; a null runnable matches nothing,
         * because only the sentinel holds null and the scan skips it.
         */
        public RunnableWrapper findAndRemove(Runnable runnable) {
            this.lock.lock();
            try {
                RunnableNode first = this.next;
                while (first != null) {
                    if (first.runnable == runnable) {
                        return first.remove();
                    }
                    first = first.next;
                }
                return null;
            } finally {
                this.lock.unlock();
            }
        }
    }

    static class RunnableWrapper implements Runnable
    {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        RunnableWrapper(WeakReference<Runnable> runnable, WeakReference<RunnableNode> runnableNode) {
            this.runnableRef = runnable;
            this.nodeRef = runnableNode;
        }

        /**
         * Unlinks before running, so a runnable that re-posts itself gets a fresh node that a
         * later removeCallbacks can still find; each step is skipped if its weak reference has
         * been cleared.
         */
        public void run() {
            final Runnable runnable = this.runnableRef.get();
            final RunnableNode node = this.nodeRef.get();
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Passes each message to a weakly held callback and silently drops it when no callback was
     * given or the callback has been collected.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            super();
            this.callbackRef = null;
        }

        CallbackHandler(final Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        CallbackHandler(final Looper looper, final WeakReference<Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        CallbackHandler(final WeakReference<Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        public void handleMessage(final Message message) {
            if (this.callbackRef == null) {
                return;
            }
            final Callback callback = this.callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(message);
        }
    }
}
