/*
 * Retrofit interface that declares three GET endpoints relative to the client's base URL.
 * fetchDatabase and fetchZip return raw bodies read as a stream, while syncData returns a Gson
 * JsonObject.
 */
package photoframe.photoeditor.network;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface ApiService {
    @GET("get-database")
    @Streaming
    Call<ResponseBody> fetchDatabase();

    @GET("get-zip")
    @Streaming
    Call<ResponseBody> fetchZip(@Query("f") String partialPath);

    @GET("sync-data")
    @Streaming
    Call<JsonObject> syncData(@Query("lud") String lastDate);
}
