/*
 * Builds the Retrofit client for MoneyHelperApiService. It reads the base URL from a system
 * property on every call, so tests can point it at a local server.
 */
package com.lanvaria.dineroapp334939.io;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MoneyHelperApiAdapter {

    // La direccion de la API: la propiedad moneyhelper.url, o el servidor de stubs/ en esta maquina
    public static MoneyHelperApiService getApiService() {
        // Retrofit requires the base URL to end with a slash; the Gson converter maps the JSON
        // list items to billResponse by field name.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("moneyhelper.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(MoneyHelperApiService.class);
    }
}
