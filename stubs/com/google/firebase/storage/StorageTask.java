package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase's StorageTask: a real play-services Task, run by a TaskCompletionSource,
 * which the in-memory storage completes at once.
 */
public abstract class StorageTask<R> extends Task<R> {
    /**
     * Task methods not forwarded below, such as addOnCompleteListener, keep Task's bodies that
     * throw UnsupportedOperationException, unlike Firebase's StorageTask.
     */
    final TaskCompletionSource<R> source = new TaskCompletionSource<R>();

    private Task<R> task() {
        return source.getTask();
    }

    public boolean isInProgress() {
        return !isComplete();
    }

    /** A task that is done can't be cancelled, and these are done when made. */
    public boolean cancel() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task().isCanceled();
    }

    @Override
    public R getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> R getResult(Class<X> type) throws X {
        return task().getResult(type);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    /**
     * Returns the inner Task, not this StorageTask as Firebase does.
     */
    @Override
    public Task<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
        return task().addOnSuccessListener(listener);
    }

    @Override
    public Task<R> addOnSuccessListener(Executor executor, OnSuccessListener<? super R> listener) {
        return task().addOnSuccessListener(executor, listener);
    }

    @Override
    public Task<R> addOnSuccessListener(Activity activity, OnSuccessListener<? super R> listener) {
        return task().addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<R> addOnFailureListener(OnFailureListener listener) {
        return task().addOnFailureListener(listener);
    }

    @Override
    public Task<R> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return task().addOnFailureListener(executor, listener);
    }

    @Override
    public Task<R> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return task().addOnFailureListener(activity, listener);
    }
}
