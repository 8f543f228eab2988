/*
 * Wraps one backend call for UI code. The Builder gathers an action, a listener and string
 * parameters, build() fixes them into a RequestOperation, and execute() runs that operation on an
 * AsyncTask. The listener gets onRequestStarted before the call and onRequestFinished after it,
 * both on the main thread. Any exception thrown by the call is handed to the listener instead of
 * propagating.
 */
package privoza.tips.epicktips.api;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.common.collect.Maps;
import com.melvebex.android.os.AsyncTaskResult;

import privoza.tips.epicktips.api.response.Response;

import java.util.Map;

import retrofit.RestAdapter.LogLevel;

public class Request {

    private static final String TAG = Request.class.getSimpleName();

    private RequestOperation operation;
    private Listener listener;

    /**
     * Creates a new AsyncTask for each call because a task instance can be executed only once, so
     * one Request can be run again.
     */
    public void execute() {
        final BackgroundTask task = new BackgroundTask();
        task.execute();
    }

    private class BackgroundTask extends AsyncTask<Void, Void, AsyncTaskResult<Response>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) listener.onRequestStarted(operation.action);
        }

        @Override
        @NonNull
        protected AsyncTaskResult<Response> doInBackground(final Void... nothing) {
            try {
                return new AsyncTaskResult<>(operation.perform());
            } catch (Exception error) {
                Log.e(TAG, "[Request.doInBackground]", error);
                return new AsyncTaskResult<>(error);
            }
        }

        @Override
        protected void onPostExecute(@NonNull final AsyncTaskResult<Response> result) {
            super.onPostExecute(result);
            // The listener receives both the data and the error held by the result; callers such
            // as TipstersFragment check the response before using it.
            if (listener != null) listener.onRequestFinished(operation.action, result.getData(), result.getError());
        }
    }

    public static class Builder {

        private Action action;
        private Listener listener;
        /**
         * A later put with the same key overwrites an earlier one; for example, calling setLogin
         * after setBodyParam("username", ...) replaces that value.
         */
        @NonNull
        Map<String, String> body = Maps.newHashMap();
        @NonNull
        Map<String, String> fields = Maps.newHashMap();

        @NonNull
        public Builder setAction(final Action action) {
            this.action = action;
            return this;
        }

        @NonNull
        public Builder setListener(final Listener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder setBodyParam(final String key, final String value) {
            body.put(key, value);
            return this;
        }

        @NonNull
        public Builder setParam(final String key, final String value) {
            fields.put(key, value);
            return this;
        }

        @NonNull
        public Builder setLogin(final String user, final String password) {
            body.put("username", user);
            body.put("password", password);
            return this;
        }

        @NonNull
        public Request build() {
            final Request request = new Request();
            request.listener = listener;
            request.operation = new RequestOperation(action, fields, body);
            return request;
        }
    }

    public interface Listener {

        void onRequestStarted(@NonNull Action action);

        void onRequestFinished(@NonNull Action action, @Nullable Response response, @Nullable Exception error);
    }

    public enum Action {
        LOGIN(LogLevel.NONE, "login"),
        REGISTER(LogLevel.NONE, "register"),
        RESOURCES(LogLevel.NONE, "resources"),
        FOLLOW_TIP(LogLevel.NONE, "follow_pick"),
        NOTICE_DELETE(LogLevel.NONE, "notice_delete"),
        NOTICE_VIEW(LogLevel.NONE, "notice_view"),
        NOTICE_INDEX(LogLevel.NONE, "notice_index"),
        TIP(LogLevel.NONE, "tip"),
        TIPS(LogLevel.NONE, "tips"),
        TIPSTERS(LogLevel.NONE, "tipsters"),
        TOKEN(LogLevel.NONE, "token");

        /**
         * Passed to the RestAdapter built for each call; every constant currently uses NONE, so no
         * HTTP traffic is logged.
         */
        public final LogLevel logLevel;
        public final String request;

        Action(final LogLevel logLevel, final String request) {
            this.logLevel = logLevel;
            this.request = request;
        }
    }
}
