/*
 * Turns the error body of a failed Retrofit response into an APIErrorResponse, using the converter
 * registered on the account client's Retrofit instance.
 */
package com.norvivo.taho.shipper.utils;

import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.respone.APIErrorResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {
    public static APIErrorResponse parseError(Response<?> response) {
        Converter<ResponseBody, APIErrorResponse> converter =
                ApiAccountClient.getClient().responseBodyConverter(APIErrorResponse.class, new Annotation[0]);

        APIErrorResponse error;
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // A body that cannot be read or converted yields an empty APIErrorResponse rather than
            // passing the exception up.
            return new APIErrorResponse();
        }

        return error;
    }
}
