// Stand-in for DataDroid's RequestManager: runs each request's operation off the main thread and
// reports the outcome to the listener on the main thread.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.service.RequestService;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestManager {

    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final Context mContext;
    private final RequestService mService;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected RequestManager(Context context, Class<? extends RequestService> requestService) {
        mContext = context.getApplicationContext();
        try {
            mService = requestService.getDeclaredConstructor().newInstance();
            Method threads = RequestService.class.getDeclaredMethod("getMaximumNumberOfThreads");
            threads.setAccessible(true);
            mExecutor = Executors.newFixedThreadPool((Integer) threads.invoke(mService));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Runs the operation in this process on a thread pool. DataDroid instead starts the
     * RequestService with an intent and gets the result back through a ResultReceiver.
     */
    public void execute(final Request request, final RequestListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable outcome;
                try {
                    final Bundle result = mService.getOperationForType(request.getRequestType())
                            .execute(mContext, request);
                    outcome = () -> listener.onRequestFinished(request, result);
                } catch (final ConnectionException e) {
                    outcome = () -> listener.onRequestConnectionError(request, e.getStatusCode());
                } catch (DataException e) {
                    outcome = () -> listener.onRequestDataError(request);
                } catch (CustomRequestException e) {
                    // Always passes a null bundle here, while DataDroid passes the bundle built by
                    // the service's onCustomRequestException.
                    outcome = () -> listener.onRequestCustomError(request, null);
                }
                mMainHandler.post(outcome);
            }
        });
    }
}
