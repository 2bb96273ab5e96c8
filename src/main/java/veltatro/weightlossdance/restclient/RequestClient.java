/*
 * Builds the Retrofit interface to the backend and hands out one shared instance. Every call to
 * getApiService rereads the system property and rebuilds the service only when the address differs
 * from the last one used. This lets a test that starts a server on a new port before launching get
 * a client aimed at that server. Each endpoint is asynchronous and reports through its Callback.
 */
package veltatro.weightlossdance.restclient;

import veltatro.weightlossdance.datamodel.Config;
import veltatro.weightlossdance.datamodel.Video;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Reaches the backend. Its address is the system property "veltatro.backend", by default
 * http://localhost:8080.
 */
public class RequestClient {

    public static final String BACKEND_PROPERTY = "veltatro.backend";

    private static ApiService sApiService;
    private static String sEndpoint;

    public interface ApiService {

        @GET("/videos")
        void getVideos(Callback<List<Video>> callback);

        @GET("/config")
        void getConfig(Callback<Config> callback);

        @POST("/videos/{id}/like")
        void likeVideo(@Path("id") String id, Callback<Response> callback);

        @POST("/videos/{id}/view")
        void viewVideo(@Path("id") String id, Callback<Response> callback);

        @POST("/videos/{id}/share")
        void shareVideo(@Path("id") String id, Callback<Response> callback);
    }

    /**
     * Synchronized so that two threads cannot both rebuild the service and leave sEndpoint and
     * sApiService out of step.
     */
    public static synchronized ApiService getApiService() {
        String endpoint = System.getProperty(BACKEND_PROPERTY, "http://localhost:8080");
        // Comparing with the last address makes a changed property take effect on the next call,
        // without any reset.
        if (sApiService == null || !endpoint.equals(sEndpoint)) {
            sEndpoint = endpoint;
            sApiService = new RestAdapter.Builder().setEndpoint(endpoint).build().create(ApiService.class);
        }
        return sApiService;
    }
}
