/*
 * Runs sync requests on one background thread per system account, outside the Android sync
 * framework. schedule merges the requests per account and, under the shared workers lock, queues
 * each merged request on that account's worker and starts its thread if none runs. It returns a
 * future that completes when the requests finish. run takes requests off the queue, performs each
 * with a fresh AbacusAccountSync and sets the request's future to true or false. A worker whose
 * queue stays empty for WORKER_RETENTION_DURATION milliseconds removes itself from the workers map
 * and ends its thread, and the next schedule for that account creates a new worker.
 */
package ch.abacus.android.abaclik2.sync;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Performs sync requests outside of the android sync service.
 *
 * The worker is responsible for performing queued sync requests for multiple accounts. It is used
 * as a singleton, one worker instance for each individual account.
 */
public class AbacusSyncWorker implements Runnable {

    private static final String TAG = AbacusSyncWorker.class.getName();

    /**
     * Idle time in milliseconds a worker waits for a new command before it shuts down.
     */
    public static final long WORKER_RETENTION_DURATION = 5000;

    /**
     * Null means no thread runs for this worker; run clears it on the worker thread while schedule
     * reads it on callers' threads.
     */
    private volatile Thread thread;
    private final Context context;
    /**
     * Holds the SyncRequest objects added by schedule; the worker thread is the only consumer.
     */
    private final LinkedTransferQueue<Object> commandQueue = new LinkedTransferQueue<Object>();
    /**
     * The account key this worker is stored under in workers; run uses it to remove this worker on
     * shutdown.
     */
    private final Object instanceKey;

    /**
     * Administrative lock
     */
    private static final Map<Object, AbacusSyncWorker> workers = new HashMap<Object, AbacusSyncWorker>();

    public static Future<Boolean> schedule(Context context, SyncRequest ... requests) {
        return schedule(context, Arrays.asList(requests));
    }

    public static Future<Boolean> schedule(Context context, Iterable<SyncRequest> requests) {

        // For each of the account groups, schedule all respective pending requests
        // to the appropriate worker instance. Order is maintained for pending requests within
        // the same group.
        Map<android.accounts.Account, SyncRequest> requestsPerAccount = SyncRequest.merge(requests);
        List<WorkerServiceFuture<Boolean>> futures = new ArrayList<WorkerServiceFuture<Boolean>>();

        // Make sure that only one instance for type/account exists
        for (Map.Entry<android.accounts.Account, SyncRequest> entry : requestsPerAccount.entrySet()) {

            SyncRequest request = entry.getValue();
            // A fresh Account with the same name and type is the key; Account equality is by name
            // and type, so requests for one account reach the same worker.
            Object key = new android.accounts.Account(request.getSystemAccount().name, request.getSystemAccount().type);
            WorkerServiceFuture<Boolean> future = new WorkerServiceFuture<Boolean>();
            futures.add(future);
            // The worker sets this future once the request has run.
            request.future = future;

            // Lookup, queueing and thread start happen under the same lock run takes before it
            // decides to stop, so a request added here is either seen by the still-running worker
            // or goes to a new worker.
            synchronized (workers) {
                AbacusSyncWorker worker = workers.get(key);
                if (worker == null) {
                    // Create new worker with queue
                    worker = new AbacusSyncWorker(context, key);
                    workers.put(key, worker);
                }

                worker.commandQueue.add(request);

                // The thread is null for a new worker, and also for a worker left in the map after
                // its thread ended through an exception; in both cases a thread is started here.
                if (worker.thread == null) {
                    AbaLog.Companion.d(TAG, "starting worker instance for key: " + key);
                    worker.thread = new Thread(worker);
                    worker.thread.start();
                }
            }
        }

        // Example: requests for two accounts give two futures, which are combined below; a single
        // account returns its own future directly.
        if (futures.size() == 1) {
            return futures.get(0);
        } else if (futures.size() > 1) {
            return new MultiFuture<Boolean, Boolean>(futures) {
                boolean result = true;
                protected Boolean combine(Future<Boolean> future) throws ExecutionException, InterruptedException {
                    // The combined result is true only if every request returned true; for results
                    // true, false, true it ends as false.
                    return result &= future.get();
                }
            };
        } else {
            // With no requests the result is null, so callers must check it before calling get.
            return null;
        }
    }

    private AbacusSyncWorker(Context context, Object instanceKey) {
        this.context = context;
        this.instanceKey = instanceKey;
    }

    /**
     * The main worker logic.
     */
    @Override
    public void run() {
        try {
            for (;;) {
                Object command = null;
                try {
                    // Waits at most 5000 ms; null means the wait timed out or was interrupted.
                    command = commandQueue.poll(WORKER_RETENTION_DURATION, TimeUnit.MILLISECONDS);
                    if (command == null) {
                        AbaLog.Companion.i(TAG, "queue poll timed out");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt is only logged and then handled like a timeout, so the worker
                    // stops if its queue is empty.
                    AbaLog.Companion.i(TAG, "worker service has been interrupted", e);
                }

                if (command == null) {
                    // No command has arrived within timeout. Die unless a new command
                    // is pending that has not been processed yet ...

                    synchronized (workers) {
                        // Checked under the lock schedule uses, so a request queued after the poll
                        // timed out keeps the worker alive.
                        if (commandQueue.isEmpty()) {
                            // We have to check sync context administration again, since reference
                            // might have been replaced by another thread.
                            AbaLog.Companion.d(TAG, "queue is empty, destroying worker instance for key: " + instanceKey);
                            AbacusSyncWorker worker = workers.remove(instanceKey);
                            if (worker != this) {
                                // This should actually never happen
                                throw new RuntimeException("internal error");
                            }
                            // Cleared before returning, so a later schedule that finds this
                            // instance knows no thread runs for it.
                            thread = null;
                            return;
                        }
                    }
                } else if (command instanceof SyncRequest) {
                    SyncRequest request = (SyncRequest) command;

                    // Each request gets a new AbacusAccountSync, so no sync state carries over
                    // between requests.
                    AbacusAccountSync accountSync = new AbacusAccountSync(context, false);
                    SyncResult syncResult = new SyncResult();
                    try {
                        accountSync.onPerformSync(request.getSystemAccount(), AbaCliKAccountManager.createSyncExtras(request), syncResult);
                    } catch (RuntimeException e) {
                        // A failed request resolves its future to false, and the worker goes on
                        // with the next command.
                        AbaLog.Companion.i(TAG, "sync request failed", e);
                        ((WorkerServiceFuture<Boolean>) request.future).set(Boolean.FALSE);
                        continue;
                    }
                    ((WorkerServiceFuture<Boolean>) request.future).set(Boolean.TRUE);

                }

            }
        } finally {
            synchronized (workers) {
                // This might be superfluous in case we exit due to "queue has
                // not been empty" condition above.
                // But if an uncaught exception will happen later wrt the above
                // logic, we'll have an inconsistent worker state and must thus
                // cleanup here.
                thread = null;
            }
        }

    }

    /**
     * Future completed by hand through set; callers block in get until the worker calls set on it.
     */
    private static class WorkerServiceFuture<T> implements Future<T> {

        private T result;
        private boolean done;
        private boolean cancelled;

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Only records the flag; it neither stops the running sync nor wakes threads waiting
            // in get.
            cancelled = true;
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public synchronized T get() throws ExecutionException, InterruptedException {
            if (!done) {
                // Wakes on notifyAll from set; if it wakes before the result is set, the next
                // check throws InterruptedException.
                wait();
            }
            if (!done) {
                throw new InterruptedException();
            } else {
                return result;
            }
        }

        @Override
        public synchronized T get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            // A zero or negative timeout does not wait; the result is returned only if it is
            // already set, otherwise TimeoutException follows.
            if (!done && unit.toMillis(timeout) > 0) {
                wait(unit.toMillis(timeout));
            }
            if (!done) {
                throw new TimeoutException();
            } else {
                return result;
            }
        }

        public synchronized void set(T result) {
            // Each future can be set once; a second call throws.
            if (done) {
                throw new IllegalStateException("already done");
            }
            done = true;
            this.result = result;
            // Wakes every thread blocked in either get.
            notifyAll();
        }
    }


    /**
     * Future over several futures whose results combine folds into one.
     */
    private static abstract class MultiFuture<T, R> implements Future<R> {

        protected final List<? extends Future<T>> futures;

        public MultiFuture(List<? extends Future<T>> futures) {
            this.futures = futures;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean result = true;
            for (Future<T> future : futures) {
                result |= future.cancel(mayInterruptIfRunning);
            }
            return result;
        }

        @Override
        public boolean isCancelled() {
            boolean result = true;
            for (Future<T> future : futures) {
                // True only if every part is cancelled; an empty list counts as cancelled.
                result &= future.isCancelled();
            }
            return result;
        }

        @Override
        public boolean isDone() {
            boolean result = true;
            for (Future<T> future : futures) {
                result &= future.isDone();
            }
            return result;
        }

        @Override
        public R get() throws ExecutionException, InterruptedException {
            R result = null;
            // Waits for the parts in list order; the value of the last combine call is the result.
            for (Future<T> future : futures) {
                future.get();
                result = combine(future);
            }
            return result;
        }

        @Override
        public R get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            AbaLog.Companion.println("Timeout 2");
            long millis = System.currentTimeMillis();
            R result = null;
            for (Future<T> future : futures) {
                future.get(timeout, unit);
                result = combine(future);
                long now = System.currentTimeMillis();
                // The remaining timeout shrinks by the time spent so far. Example: a 10 s budget
                // with a first part that takes 3 s leaves 7 s for the next one; once the budget is
                // used up, later parts are checked without waiting.
                timeout = Math.max(0, timeout - unit.convert(now - millis, TimeUnit.MILLISECONDS));
                millis = now;
            }
            return result;
        }

        /**
         * Called after each part has completed; implementations may keep state across calls to
         * build the result.
         */
        protected abstract R combine(Future<T> future) throws ExecutionException, InterruptedException;
    }
}
