/*
 * Checks how RequestOperation's RetrofitErrorHandler translates errors. A network error caused by
 * a socket timeout becomes a SocketTimeoutException, any other network error becomes a
 * NetworkErrorException, and an unexpected error yields its own cause unchanged.
 */
package privoza.tips.epicktips.api;

import static org.junit.Assert.*;

import android.accounts.NetworkErrorException;

import org.junit.Test;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class RequestOperationTest {

    @Test
    public void networkErrorsBecomeATimeoutOrANetworkError() {
        // The handler is an inner class, so it needs an enclosing RequestOperation; empty maps
        // suffice because only the error path is used.
        ErrorHandler handler = new RequestOperation(Request.Action.TIPS, Collections.emptyMap(), Collections.emptyMap()).new RetrofitErrorHandler();
        assertEquals(SocketTimeoutException.class, handler.handleError(RetrofitError.networkError("u", new SocketTimeoutException("slow"))).getClass());
        assertEquals(NetworkErrorException.class, handler.handleError(RetrofitError.networkError("u", new IOException("refused"))).getClass());
        IllegalStateException cause = new IllegalStateException();
        assertSame(cause, handler.handleError(RetrofitError.unexpectedError("u", cause)));
    }
}
