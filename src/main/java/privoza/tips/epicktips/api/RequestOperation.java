/*
 * Performs one blocking backend call: perform() builds a new Retrofit RestAdapter, picks the Api
 * method matching the action and posts the body map. The adapter uses the action's log level,
 * BASE_URL as its endpoint and RetrofitErrorHandler, which reduces network failures to either a
 * timeout or a general network exception. Request calls perform() from its background task and
 * catches whatever it throws.
 */
package privoza.tips.epicktips.api;

import android.accounts.NetworkErrorException;
import android.support.annotation.NonNull;

import com.google.common.collect.Maps;

import privoza.tips.epicktips.api.Request.Action;
import privoza.tips.epicktips.api.response.Response;

import java.net.SocketTimeoutException;
import java.util.Map;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;

class RequestOperation {

    private static final String TAG = RequestOperation.class.getSimpleName();
    /**
     * Read once when the class loads; the system property epicktips.backend, when set, replaces
     * the default endpoint.
     */
    private static final String BASE_URL = System.getProperty("epicktips.backend", "https://backend.example");
    @NonNull
    private final Map<String, String> body;
    @NonNull
    private final Map<String, String> fields;
    public final Action action;

    public RequestOperation(final Action action, final @NonNull Map<String, String> fields, @NonNull final Map<String, String> body) {
        this.action = action;
        // Copies both maps, so changes made to a Builder after build() do not reach a request
        // already created.
        this.body = Maps.newHashMap(body);
        this.fields = Maps.newHashMap(fields);
    }

    class RetrofitErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(@NonNull final RetrofitError cause) {
            // A network failure becomes a new SocketTimeoutException when the underlying cause was
            // a timeout, and a NetworkErrorException otherwise, both without the original message
            // or cause. Any other kind of error returns its underlying cause.
            return (cause.getKind() == RetrofitError.Kind.NETWORK) ? (
                    cause.getCause() instanceof SocketTimeoutException ?
                        new SocketTimeoutException() : new NetworkErrorException())
                    : cause.getCause();
        }
    }

    /**
     * A new adapter and proxy are made on every call, so no Retrofit state is shared between
     * requests.
     */
    private Api createService(@NonNull final LogLevel logLevel) throws RetrofitError {
        final RestAdapter adapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(BASE_URL)
                .setErrorHandler(new RetrofitErrorHandler())
                .build();
        return adapter.create(Api.class);
    }

    @NonNull
    public Response perform() throws RetrofitError {
        final Response response;
        switch (action) {
            case LOGIN:
                response = createService(action.logLevel).login(body);
                break;
            case REGISTER:
                response = createService(action.logLevel).register(body);
                break;
            case RESOURCES:
                response = createService(action.logLevel).resources();
                break;
            case NOTICE_DELETE:
                response = createService(action.logLevel).deleteNotice(body);
                break;
            case NOTICE_VIEW:
                response = createService(action.logLevel).notice(body);
                break;
            case NOTICE_INDEX:
                response = createService(action.logLevel).notices(body);
                break;
            case FOLLOW_TIP:
                response = createService(action.logLevel).followTip(body);
                break;
            case TIP:
                response = createService(action.logLevel).tip(body);
                break;
            case TIPS:
                response = createService(action.logLevel).tips(body);
                break;
            case TIPSTERS:
                response = createService(action.logLevel).tipsters(body);
                break;
            case TOKEN:
                response = createService(action.logLevel).token(body);
                break;
            // Every current Action has a case, so this is reached only if a constant is added
            // without one; a null action throws NullPointerException at the switch before getting
            // here.
            default:
                throw new AssertionError();
        }
        return response;
    }

}
