// Stand-in for the Driven cloud-storage abstraction library (not served): only the members the app
// calls and implements.
// The asynchronous calls run the provider's own list / download off the UI thread and report to
// the task on it; an exception reaches Task.WithErrorReporting.onError.
package com.bingzer.android.driven;

import android.os.Handler;
import android.os.Looper;

import com.bingzer.android.driven.contracts.Task;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbsStorageProvider implements StorageProvider {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public void listAsync(final RemoteFile parent, Task<List<RemoteFile>> task) {
        run(new Callable<List<RemoteFile>>() {
            @Override public List<RemoteFile> call() {
                return list(parent);
            }
        }, task);
    }

    @Override
    public void downloadAsync(final RemoteFile remoteFile, final LocalFile local, Task<Boolean> task) {
        run(new Callable<Boolean>() {
            @Override public Boolean call() {
                return download(remoteFile, local);
            }
        }, task);
    }

    private static <T> void run(final Callable<T> work, final Task<T> task) {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                try {
                    final T result = work.call();
                    handler.post(new Runnable() {
                        @Override public void run() {
                            task.onCompleted(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            if (task instanceof Task.WithErrorReporting) {
                                ((Task.WithErrorReporting<T>) task).onError(e);
                            }
                        }
                    });
                }
            }
        });
    }
}
