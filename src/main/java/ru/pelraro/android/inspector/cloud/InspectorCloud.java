/*
 * Holds one process-wide client for the cloud REST API: init builds an OkHttp client with an
 * Authorization header interceptor, optional body logging and timeouts, then a Retrofit instance
 * and the InspectorCloudAPI proxy from it. Callers reach the instance through api() and start each
 * request with a method that checks its arguments, builds a body where needed, and hands the proxy
 * to a request helper whose call returns a Call. Every returned Call is added to a shared list so
 * reset() can cancel the ones still running. reset() is what creates that list, so it must run
 * after init and before the first request; results arrive on the IInspectorCloud listener.
 */
package ru.pelraro.android.inspector.cloud;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.pelraro.android.inspector.cloud.model.BodyPostRecognize;
import ru.pelraro.android.inspector.cloud.model.BodyPostVisit;
import ru.pelraro.android.inspector.cloud.model.ProgressCallback;
import ru.pelraro.android.inspector.cloud.requests.GetBrands;
import ru.pelraro.android.inspector.cloud.requests.GetCategories;
import ru.pelraro.android.inspector.cloud.requests.GetDisplays;
import ru.pelraro.android.inspector.cloud.requests.GetManufacturers;
import ru.pelraro.android.inspector.cloud.requests.GetNextPage;
import ru.pelraro.android.inspector.cloud.requests.GetReportById;
import ru.pelraro.android.inspector.cloud.requests.GetSKUList;
import ru.pelraro.android.inspector.cloud.requests.PostRecognize;
import ru.pelraro.android.inspector.cloud.requests.PostUploadImage;
import ru.pelraro.android.inspector.cloud.requests.PostVisit;

public class InspectorCloud{
    /* Defaults timeouts for OkHttp in seconds */
    public static final long DEFAULT_TIMEOUT_CONNECT    = 5;
    public static final long DEFAULT_TIMEOUT_WRITE      = 20;
    public static final long DEFAULT_TIMEOUT_READ       = 20;

    // Singleton object
    private static InspectorCloud _instance;

    /**
     * Configured once in the constructor and then built into the client that Retrofit uses.
     */
    private OkHttpClient.Builder _httpClient = new OkHttpClient.Builder();
    private Retrofit _retrofit;
    private InspectorCloudAPI _inspectorCloudApi;
    /**
     * Calls started by the request methods; null until reset() runs, and reset() replaces it with
     * a new empty list after cancelling.
     */
    private List<Call> _requests;

    // Interceptors
    private AuthenticationInterceptor _interceptor;

    /**
     * Null timeout arguments fall back to the defaults, so passing null, 30, null gives 5 s
     * connect, 30 s write and 20 s read; the token gets a "Token " prefix before it goes into the
     * interceptor.
     */
    private InspectorCloud(String cloud, String auth_token, String api_version, boolean enable_logging,
                           Long timeout_connect, Long timeout_write, Long timeout_read){

        // Adding interceptors here
        _interceptor = new AuthenticationInterceptor("Token " + auth_token);

        // The auth interceptor is added before the logging one, so logging runs later in the chain
        // and sees the request with the Authorization header already set.
        _httpClient.addInterceptor(_interceptor)
                .connectTimeout(timeout_connect != null ? timeout_connect : DEFAULT_TIMEOUT_CONNECT, TimeUnit.SECONDS)
                .writeTimeout(timeout_write != null ? timeout_write : DEFAULT_TIMEOUT_WRITE, TimeUnit.SECONDS)
                .readTimeout(timeout_read != null ? timeout_read : DEFAULT_TIMEOUT_READ, TimeUnit.SECONDS);

        // logging interceptor
        if(enable_logging){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs the headers and the full bodies of each request and response.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            _httpClient.addInterceptor(logging);
        }

        //Adding Gson parser. We need to deserialize JSON into JsonObject
        _retrofit = new Retrofit.Builder()
                .baseUrl("https://" + cloud + "/api/v" + api_version + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(_httpClient.build())
                .build();

        // Retrofit needs the base URL to end with a slash, and the relative paths in
        // InspectorCloudAPI resolve under it, so for version 1 they sit under /api/v1/.
        _inspectorCloudApi =  _retrofit.create(InspectorCloudAPI.class);
    }

    private InspectorCloudAPI rest(){
        return _inspectorCloudApi;
    }

    /**
     * Initialize singleton
     * @param cloud
     * @param authToken
     * @param apiVersion
     * @param enableHttpLogging = false
     * @param timeout_connect = 5sec
     * @param timeout_write = 20sec
     * @param timeout_read = 20sec
     */
    public static void init(String cloud, String authToken, String apiVersion, boolean enableHttpLogging,
                            Long timeout_connect, Long timeout_write, Long timeout_read){
        // Each call builds a new client and replaces the singleton, but leaves its request list
        // null, so reset() has to follow before any request.
        _instance = new InspectorCloud(cloud, authToken, apiVersion, enableHttpLogging,
                timeout_connect, timeout_write, timeout_read);
    }

    /**
     * Default timeouts are used because all three are passed as null.
     */
    public static void init(String cloud, String authToken, String apiVersion, boolean enableHttpLogging){
        init(cloud, authToken, apiVersion, enableHttpLogging, null, null, null);
    }

    public static void init(String cloud, String authToken, String apiVersion){
        // Logging off, default timeouts.
        init(cloud, authToken, apiVersion, false);
    }

    ///////////////////////////////////////
    /* Here API goes
    ///////////////////////////////////////
    */

    public static InspectorCloud api(){
        return _instance;
    }

    /**
     * Cancels all requests
     */
    public void reset() {
        // Only calls that report as executed and not yet cancelled get cancel(); the list is
        // replaced afterwards, so later requests are tracked afresh.
        if(_requests != null && _requests.size() > 0){
            for(Call c : _requests){
                if(c.isExecuted() && !c.isCanceled()){
                    c.cancel();
                }
            }
        }

        _requests = new ArrayList<Call>();
    }

    /**
     * Uploads an image.
     * @param path
     * @param listener
     * @param progress
     */
    public void postUploadImage(String path, IInspectorCloud listener, ProgressCallback progress){
        // Each request method follows this pattern: a helper bound to the listener issues the call
        // through rest(), and the returned Call goes into _requests, which needs reset() to have
        // run first.
        PostUploadImage r = new PostUploadImage(listener);
        Call c = r.call(rest(), path, progress);
        _requests.add(c);
    }

    /**
     * Runs recognition.
     */
    public void postRecognize(List<Integer> images, List<String> reportTypes, Integer displayId, Integer visit,
                              Long datetime, String webhook, IInspectorCloud listener)
            throws IllegalArgumentException {
        // size() <= 0 is the emptiness test; empty lists or a null displayId are rejected before a
        // body is built, so images [12] with reportTypes [] throws.
        if(images == null || images.size() <= 0
                || displayId == null || reportTypes == null || reportTypes.size() <= 0){
            throw new IllegalArgumentException("Args 'images', 'reportTypes', 'display' must be set!");
        }

        BodyPostRecognize body = new BodyPostRecognize(images, reportTypes, displayId);
        // Optional fields are set only when given; a webhook that is null or "" is left out of the
        // body.
        if(visit != null){ body.setVisit(visit); }
        if(datetime != null) { body.setDatetime(datetime); }
        if(webhook != null && !webhook.equalsIgnoreCase("")){ body.setWebhook(webhook); }

        PostRecognize r = new PostRecognize(listener);
        Call c = r.call(rest(), body);
        _requests.add(c);
    }

    /**
     * Registers Visits.
     */
    public void postVisit(Integer pointId, Integer agentId, Long startDate,
                          Double latitude, Double longitude, IInspectorCloud listener)
            throws IllegalArgumentException{

        // Latitude and longitude are optional, but pointId, agentId and startDate must all be
        // non-null.
        if(pointId == null || agentId == null || startDate == null){
            throw new IllegalArgumentException("Args 'pointId', 'agentId', 'startDate' must be set!");
        }

        BodyPostVisit body = new BodyPostVisit(pointId, agentId, startDate);
        if(latitude != null){ body.setLatitude(latitude); }
        if(longitude != null){ body.setLongitude(longitude); }

        PostVisit r = new PostVisit(listener);
        Call c = r.call(rest(), body);
        _requests.add(c);
    }

    /**
     * Returns report details by id
     * @param reportId
     * @param listener
     * @throws IllegalArgumentException
     */
    public void getReportById(Integer reportId, IInspectorCloud listener)
            throws IllegalArgumentException{

        // Only a null id is rejected; the id is placed in the reports/{report_id} path.
        if(reportId == null){
            throw new IllegalArgumentException("Args 'images', 'reportTypes', 'display' must be set!");
        }

        GetReportById r = new GetReportById(listener);
        Call c = r.call(rest(), reportId);
        _requests.add(c);
    }

    /**
     * Returns SKU list
     * @param listener
     */
    public void getSKUList(IInspectorCloud listener){
        // List endpoints return the first page; later pages are fetched with getNextPage.
        GetSKUList r = new GetSKUList(listener);
        Call c = r.call(rest());
        _requests.add(c);
    }

    /**
     * Returns Displays
     * @param listener
     */
    public void getDisplays(IInspectorCloud listener){
        GetDisplays r = new GetDisplays(listener);
        Call c = r.call(rest());
        _requests.add(c);
    }

    /**
     * Returns next page
     * @param url - "next" from paginated response
     * @param listener
     * @throws IllegalArgumentException if null
     */
    public void getNextPage(String url, IInspectorCloud listener)
            throws IllegalArgumentException{
        // url is the full "next" value from a previous page and goes to the @Url endpoint, so it
        // replaces the base URL path instead of being appended to it.
        if(url == null){
            throw new IllegalArgumentException("Arg 'url' must be set!");
        }

        GetNextPage r = new GetNextPage(listener);
        Call c = r.call(rest(), url);
        _requests.add(c);
    }

    /**
     * Returns Manufacturers list
     * @param listener
     */
    public void getManufacturers(IInspectorCloud listener){
        GetManufacturers r = new GetManufacturers(listener);
        Call c = r.call(rest());
        _requests.add(c);
    }

    /**
     * Returns Categories list
     * @param listener
     */
    public void getCategories(IInspectorCloud listener){
        GetCategories r = new GetCategories(listener);
        Call c = r.call(rest());
        _requests.add(c);
    }

    /**
     * Returns Brands list
     * @param listener
     */
    public void getBrands(IInspectorCloud listener){
        // Same pattern as the other list requests, with no arguments besides the listener.
        GetBrands r = new GetBrands(listener);
        Call c = r.call(rest());
        _requests.add(c);
    }

    // Interceptor to attach Authorization header
    private class AuthenticationInterceptor implements Interceptor {
        /**
         * Holds the full header value, already including the "Token " prefix added by the
         * constructor.
         */
        private String authToken;

        public AuthenticationInterceptor(String token) {
            this.authToken = token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // header() replaces any Authorization value already on the request instead of adding a
            // second one.
            Request.Builder builder = original.newBuilder()
                    .header("Authorization", authToken);

            Request request = builder.build();
            // Passes on the rebuilt request; the original request object is left unchanged.
            return chain.proceed(request);
        }
    }
}
