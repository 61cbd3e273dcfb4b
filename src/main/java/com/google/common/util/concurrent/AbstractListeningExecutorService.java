/*
 * Implements the submit, invokeAny and invokeAll methods of an executor on top of execute, which
 * subclasses supply. Each task is wrapped in a ListenableFutureTask, handed to execute, and the
 * wrapper is returned as the future, so completion and cancellation are reported through the
 * wrapper. Both invokeAll forms wait on the futures in order, and if they exit before everything
 * has finished, a finally block cancels every task. invokeAny is delegated to
 * MoreExecutors.invokeAnyImpl, with or without a time limit.
 */
package com.google.common.util.concurrent;

import androidx.core.util.Predicate$$ExternalSyntheticBackport0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class AbstractListeningExecutorService
implements ListeningExecutorService, AutoCloseable {
    @Override
    public ListenableFuture<?> submit(Runnable task) {
        // The Runnable is wrapped with a null result, so get on the returned future yields null
        // once the task ends.
        ListenableFutureTask<Void> future = ListenableFutureTask.create(task, null);
        this.execute(future);
        return future;
    }

    @Override
    public <T> ListenableFuture<T> submit(Runnable task, T result) {
        ListenableFutureTask<T> future = ListenableFutureTask.create(task, result);
        this.execute(future);
        return future;
    }

    @Override
    public <T> ListenableFuture<T> submit(Callable<T> task) {
        ListenableFutureTask<T> future = ListenableFutureTask.create(task);
        this.execute(future);
        return future;
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        try {
            // With no deadline the helper cannot time out, so a TimeoutException here is treated
            // as impossible and turned into an AssertionError.
            return MoreExecutors.invokeAnyImpl(this, tasks, false, 0L);
        } catch (TimeoutException e) {
            throw new AssertionError();
        }
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return MoreExecutors.invokeAnyImpl(this, tasks, true, unit.toNanos(timeout));
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        Objects.requireNonNull(tasks);
        // done becomes true only after every future has finished; if execute or a wait throws
        // first, the finally block cancels every task with interruption.
        boolean done = false;
        final List<Future<T>> futures = new ArrayList<>(tasks.size());
        try {
            for (Callable<T> task2 : tasks) {
                ListenableFutureTask<T> future = ListenableFutureTask.create(task2);
                futures.add(future);
                this.execute(future);
            }
            for (Future<T> future : futures) {
                if (future.isDone()) continue;
                try {
                    // get is used only to block until this task has ended, so its failures are
                    // ignored.
                    future.get();
                } catch (CancellationException | ExecutionException cancellationException) {
                    // the outcome is reported through the returned future
                }
            }
            done = true;
            return futures;
        } finally {
            if (!done) {
                for (Future<T> f : futures) {
                    f.cancel(true);
                }
            }
        }
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        if (tasks == null || unit == null) {
            // throw null raises a NullPointerException when either argument is null.
            throw null;
        }
        long nanos = unit.toNanos(timeout);
        boolean done = false;
        final List<Future<T>> futures = new ArrayList<>(tasks.size());
        try {
            // All wrappers are created before any is started, so the timing below measures only
            // submission and waiting.
            for (Callable<T> task : tasks) {
                futures.add(ListenableFutureTask.create(task));
            }
            long startTime = System.nanoTime();
            for (Future<T> future : futures) {
                this.execute((Runnable)future);
                // Each step subtracts only the time since the last reading, because startTime
                // moves forward by the same amount; with a 100 ms limit and 30 ms spent
                // submitting, 70 ms remain for waiting.
                long elapsedNanos = System.nanoTime() - startTime;
                nanos -= elapsedNanos;
                startTime += elapsedNanos;
                // Returning while done is still false makes the finally block cancel every task,
                // including those not yet submitted.
                if (nanos <= 0L) {
                    return futures;
                }
            }
            long startTime2 = startTime;
            for (Future<T> future : futures) {
                if (future.isDone()) continue;
                if (nanos <= 0L) {
                    return futures;
                }
                try {
                    // Each wait is bounded by what remains of the budget; a timeout returns early
                    // and leaves cancellation to the finally block.
                    future.get(nanos, TimeUnit.NANOSECONDS);
                } catch (CancellationException | ExecutionException cancellationException) {
                } catch (TimeoutException e) {
                    return futures;
                }
                long now = System.nanoTime();
                // The budget shrinks by the time this wait took, so the next get receives only
                // what is left.
                nanos -= now - startTime2;
                startTime2 = now;
            }
            done = true;
            return futures;
        } finally {
            if (!done) {
                for (Future<T> f : futures) {
                    f.cancel(true);
                }
            }
        }
    }

    @Override
    public void close() {
        Predicate$$ExternalSyntheticBackport0.m(this);
    }
}
