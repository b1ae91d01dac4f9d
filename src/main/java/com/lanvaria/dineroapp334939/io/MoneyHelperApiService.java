/*
 * Declares the template API: one call lists a country's bills, and the other fetches one template
 * as raw bytes.
 */
package com.lanvaria.dineroapp334939.io;

import com.lanvaria.dineroapp334939.io.responses.billResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MoneyHelperApiService {

    @GET("templates/{country}")
    Call<ArrayList<billResponse>> getTemplates(@Path("country") String country);

    /**
     * ResponseBody keeps the image bytes undecoded; Retrofit URL-encodes each path value, so a
     * space in a name is sent as %20.
     */
    @GET("templates/{country}/{name}")
    Call<ResponseBody> getTemplate(@Path("country") String country, @Path("name") String name);
}
