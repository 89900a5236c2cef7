package photoframe.photoeditor.network;

import f.ResponseBody;

import h.Call;
import h.y.d_2;
import h.y.p;
import h.y.s;

/**
 * Endpoint paths are relative and resolve against the base URL set in RetrofitProvider.
 */
public interface ApiService {
    @d_2("get-database")
    @s
    Call<ResponseBody> fetchDatabase();

    @d_2("get-zip")
    @s
    Call<ResponseBody> fetchZip(@p("f") String partialPath);

    @d_2("sync-data")
    @s
    Call<Object> syncData(@p("lud") String lastDate);
}
