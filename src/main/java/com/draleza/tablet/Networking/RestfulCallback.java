/*
 * Base Retrofit callback whose success is a no-op for subclasses to override; failure logs the
 * error's URL, response and kind.
 */
package com.draleza.tablet.Networking;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/* Retrofit Callback */
public class RestfulCallback<T> implements Callback<T>
{
    static final String TAG = "RestfulCallback";

    @Override
    public void success(T t, Response response)
    {
    }

    @Override
    public void failure(RetrofitError error)
    {
        String errorAsString = "RestfulCallback::failure with error: " + error;
        // String concatenation tolerates a null error, but the detail getters need this check.
        if (null != error)
        {
            errorAsString += "\nURL : " + error.getUrl();
            errorAsString += "\nRESPONSE : " + error.getResponse();
            errorAsString += "\nKIND : " + error.getKind();
        }

        Log.e(TAG, errorAsString);
        if(errorSaysAPIKeyInvalid(error)){
        }
    }

    public static boolean errorSaysAPIKeyInvalid(RetrofitError error){
        // True only for a non-null error with an HTTP 401 response; errors lacking a response
        // yield false.
        return (null != error && null != error.getResponse() && error.getResponse().getStatus() == 401);
    }

}
