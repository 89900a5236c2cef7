/*
 * Runs a background sync that pulls catalogue changes from a remote API and mirrors them into the
 * local photo database. onHandleIntent reads the last-updated stamp from the database, sends it in
 * a blocking Retrofit call and passes the reply to a callback. If the reply's "success" flag is
 * true, the callback hands the JSON text through forwardData to saveData. saveData walks five
 * arrays and writes each item to its matching table, updating a row whose id already exists and
 * inserting one otherwise. The dbHelper field is the only state, shared by the stamp read and all
 * the writes.
 */
package photoframe.photoeditor.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photoframe.photoeditor.network.RetrofitProvider;
import photoframe.photoeditor.network.ApiService;
import photoframe.photoeditor.database.PhotoDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UpdateService extends IntentService {
    /**
     * Built with the service as its context. Used both to read the sync stamp and to write every
     * table.
     */
    private PhotoDatabase dbHelper = new PhotoDatabase(this);

    public UpdateService() {
        // IntentService runs each intent in turn on one worker thread, and this string names that
        // thread.
        super("Download service");
    }

    // Lets the response callback reach saveData.
    public static final void forwardData(photoframe.photoeditor.service.UpdateService service, String data) {
        // Static entry point that only delegates to the private saveData for the given instance.
        service.saveData(data);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent skips the sync entirely.
        if (intent != null) {
            // This catch covers fetching the stamp, building the client, the request and the
            // callbacks below, which run inside this try.
            try {
                // The stored stamp is the only argument given to syncData.
                String lastUpdated = this.dbHelper.getLastUpdated();
                // The request runs with execute on this worker thread, not enqueue, so the reply is
                // saved here, off the main thread, before onHandleIntent returns and the service
                // stops.
                Call<JsonObject> call = RetrofitProvider.getClient().create(ApiService.class).syncData(lastUpdated);
                Callback<JsonObject> callback = new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A failed call is only logged, so nothing is written to the database on
                        // that run.
                        Log.e("TAG", "onFailure: " + t);
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Retrofit leaves body() null for a non-2xx reply, so an error status ends
                        // here without parsing.
                        if (response.body() != null) {
                            try {
                                // The body arrives as a Gson JSON tree and is written back to a
                                // string so org.json can read it. The tree keeps each number as
                                // the server wrote it, so an id of 5 stays 5, not 5.0, and
                                // getString reads "5".
                                String data = (new Gson()).toJson(response.body());
                                // A missing or non-boolean "success" throws JSONException, which
                                // the catch below only prints.
                                boolean success = (new JSONObject(data)).getBoolean("success");
                                Log.e("TAG", " success-> " + success);
                                if (success) {
                                    UpdateService.forwardData(UpdateService.this, data);
                                    Log.e("TAG", "data-> " + data);
                                } else {
                                    Log.e("TAG", "Server-> failed");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("TAG", "response-> failed");
                        }

                    }
                };
                try {
                    // execute blocks until the reply arrives. An error status still counts as a
                    // Response and goes to onResponse. A network or parse IOException goes to
                    // onFailure. Any other runtime exception reaches the outer catch.
                    callback.onResponse(call, call.execute());
                } catch (IOException e) {
                    callback.onFailure(call, e);
                }
            } catch (Exception e) {
                // getMessage can be null; String.valueOf turns it into "null" so the log call
                // always gets a string.
                Log.e("##Exception", String.valueOf(e.getMessage()));
            }

        }
    }

    // Existing rows are updated, new ones inserted.
    private final void saveData(String data) {
        try {
            // The same text is parsed again for each array. All five arrays are looked up before
            // any write, so if one of them is missing, nothing is saved.
            JSONArray photo_category_data = (new JSONObject(data)).getJSONObject("data").getJSONArray("photo_category");
            JSONArray photo_file_data = (new JSONObject(data)).getJSONObject("data").getJSONArray("photo_file");
            JSONArray related_app_data = (new JSONObject(data)).getJSONObject("data").getJSONArray("related_app");
            JSONArray preset_data = (new JSONObject(data)).getJSONObject("data").getJSONArray("presets");
            JSONArray setting_data = (new JSONObject(data)).getJSONObject("data").getJSONArray("settings");
            Log.e("total", String.valueOf(photo_category_data.length() + photo_file_data.length() + related_app_data.length() + setting_data.length()));

            int categoryCount = photo_category_data.length();
            // Each loop writes its rows as it goes. A bad item in a later array stops the method
            // after the earlier rows are already saved.
            for (int i = 0; i < categoryCount; ++i) {
                JSONObject item = photo_category_data.getJSONObject(i);
                int id = item.getInt("id");
                int photo_type = item.getInt("photo_type");
                String title = item.getString("title");
                String image = item.getString("image");
                int status = item.getInt("status");
                String created_at = item.getString("created_at");
                String updated_at = item.getString("updated_at");
                // The existence check runs per item, so a duplicate id in one reply is inserted
                // first and then updated. For example, two items with id 7 leave the values of the
                // second one.
                if (this.dbHelper.hasRow("photo_category", id)) {
                    Log.e("photo_category", "update " + id);
                    this.dbHelper.updateCategory(id, photo_type, title, image, status, created_at, updated_at);
                } else {
                    Log.e("photo_category", "insert " + id);
                    this.dbHelper.insertCategory(id, photo_type, title, image, status, created_at, updated_at);
                }
            }

            int fileCount = photo_file_data.length();
            for (int i = 0; i < fileCount; ++i) {
                JSONObject item = photo_file_data.getJSONObject(i);
                int id = item.getInt("id");
                // The category link is read as text here. getString on a JSON number such as 3
                // returns "3".
                String photo_cat_id = item.getString("photo_cat_id");
                String title = item.getString("title");
                String image = item.getString("image");
                String file = item.getString("file");
                int is_new = item.getInt("is_new");
                int is_downloaded = item.getInt("is_downloaded");
                int status = item.getInt("status");
                String created_at = item.getString("created_at");
                String updated_at = item.getString("updated_at");
                if (this.dbHelper.hasRow("photo_file", id)) {
                    Log.e("photo_file", "update " + id);
                    this.dbHelper.updatePhotoFile(id, photo_cat_id, title, image, file, is_new, is_downloaded, status, created_at, updated_at);
                } else {
                    Log.e("photo_file", "insert " + id);
                    this.dbHelper.insertPhotoFile(id, photo_cat_id, title, image, file, is_new, is_downloaded, status, created_at, updated_at);
                }
            }

            int appCount = related_app_data.length();
            for (int i = 0; i < appCount; ++i) {
                JSONObject item = related_app_data.getJSONObject(i);
                int id = item.getInt("id");
                String title = item.getString("title");
                String image = item.getString("image");
                String url = item.getString("url");
                // Unlike the other arrays, status is read as text here, so a numeric 1 arrives as
                // "1".
                String status = item.getString("status");
                String created_at = item.getString("created_at");
                String updated_at = item.getString("updated_at");
                if (this.dbHelper.hasRow("related_app", id)) {
                    Log.e("related_app", "update " + id);
                    this.dbHelper.updateRelatedApp(id, title, image, url, status, created_at, updated_at);
                } else {
                    Log.e("related_app", "insert " + id);
                    this.dbHelper.insertRelatedApp(id, title, image, url, status, created_at, updated_at);
                }
            }

            int presetCount = preset_data.length();
            for (int i = 0; i < presetCount; ++i) {
                JSONObject item = preset_data.getJSONObject(i);
                int id = item.getInt("id");
                String thumb = item.getString("thumb");
                // Here both links are read with getInt, which also accepts numeric strings such as
                // "3".
                int photo_category_id = item.getInt("photo_category_id");
                int photo_file_id = item.getInt("photo_file_id");
                String file_name = item.getString("file_name");
                int status = item.getInt("status");
                String created_at = item.getString("created_at");
                String updated_at = item.getString("updated_at");
                if (this.dbHelper.hasRow("presets", id)) {
                    Log.e("presets", "update " + id);
                    this.dbHelper.updatePreset(id, thumb, photo_category_id, photo_file_id, file_name, status, created_at, updated_at);
                } else {
                    Log.e("presets", "insert " + id);
                    this.dbHelper.insertPreset(id, thumb, photo_category_id, photo_file_id, file_name, status, created_at, updated_at);
                }
            }

            int settingCount = setting_data.length();
            for (int i = 0; i < settingCount; ++i) {
                JSONObject item = setting_data.getJSONObject(i);
                // Settings are matched by numeric id, not by setting_key, so the same key under a
                // new id becomes a new row.
                int id = item.getInt("id");
                String setting_key = item.getString("setting_key");
                String key_value = item.getString("key_value");
                String description = item.getString("description");
                String created_at = item.getString("created_at");
                String updated_at = item.getString("updated_at");
                if (this.dbHelper.hasRow("settings", id)) {
                    Log.e("settings", "update " + id);
                    this.dbHelper.updateSetting(id, setting_key, key_value, description, created_at, updated_at);
                } else {
                    Log.e("settings", "insert " + id);
                    this.dbHelper.insertSetting(id, setting_key, key_value, description, created_at, updated_at);
                }
            }
        } catch (JSONException e) {
            // Only the stack trace is printed. Rows written before the failing item stay, and the
            // method returns normally.
            e.printStackTrace();
        }

    }
}
