package ru.pelraro.android.inspector.cloud;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * REST API
 */
public interface InspectorCloudAPI {

    /**
     * Every endpoint returns a raw JsonObject via the Gson converter. Paths are resolved against
     * the base URL, and this upload sends a single multipart part.
     */
    @Multipart
    @POST("uploads/")
    Call<JsonObject> postUploadImage(@Part MultipartBody.Part image);

    @POST("recognize/")
    Call<JsonObject> postRecognize(@Body JsonObject body);

    @POST("visits/")
    Call<JsonObject> postVisit(@Body JsonObject body);

    /**
     * Unlike the list endpoints, this path has no trailing slash. For example, reportId 42
     * requests reports/42.
     */
    @GET("reports/{report_id}")
    Call<JsonObject> getReportById(@Path("report_id") Integer reportId);

    @GET("sku/")
    Call<JsonObject> getSKUList();

    @GET("displays/")
    Call<JsonObject> getDisplays();

    /**
     * Returns Manufacturers list.
     * @return
     */
    @GET("manufacturers/")
    Call<JsonObject> getManufacturers();

    /**
     * Returns Category list.
     * @return
     */
    @GET("categories/")
    Call<JsonObject> getCategories();

    /**
     * Returns Brands list.
     * @return
     */
    @GET("brands/")
    Call<JsonObject> getBrands();

    /* Returns page by url. Inspector Cloud API uses only urls.

    Flow looks like this:
    - User executes method (getSKU, getDisplays, etc..)
    - Inspector Cloud API returns request with paginated results and url
    - if there more pages user executes getNextPage with 'next' parameter
    */
    @GET
    Call<JsonObject> getNextPage(@Url String url);
}
