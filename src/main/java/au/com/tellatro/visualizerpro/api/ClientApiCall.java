/*
 * Lazily builds a single Retrofit-backed ApiService, with Gson turning replies into the model
 * classes and RxJava wrapping each call as an Observable, and caches it for every later caller.
 */
package au.com.tellatro.visualizerpro.api;

import au.com.tellatro.visualizerpro.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ApiService on the server setting of BuildConfig.
 */
public class ClientApiCall {

    private static ApiService apiService;

    /**
     * Synchronized so two threads making the first call cannot both build a service. Retrofit
     * requires the base URL to end in "/".
     */
    public static synchronized ApiService getClientService() {
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
