/*
 * On launch, this screen makes sure a local database exists before opening the main screen. If the
 * database has no tables and the device is online, it downloads a gzip-compressed copy with
 * Retrofit and unpacks it on a background task to the path the database reports. It then checks
 * for tables again: if they exist it opens the main screen, and if not it shows the retry button.
 * If tables already exist, it starts UpdateService when online and opens the main screen after two
 * seconds. Opening the main screen first copies the ad settings from the database into the
 * application object.
 */
package photoframe.photoeditor

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.util.zip.GZIPInputStream
import org.xml.sax.InputSource
import photoframe.photoeditor.activity.MainActivity
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.NetworkUtil
import photoframe.photoeditor.network.ApiService
import photoframe.photoeditor.network.RetrofitProvider
import photoframe.photoeditor.service.UpdateService

class SplashActivity : AppCompatActivity() {
    /**
     * Shared by onCreate, the download task and openMainScreen. It answers whether tables exist,
     * gives the file path for the download and returns settings by key.
     */
    private val remoteConfig: PhotoDatabase = PhotoDatabase(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // No tables means there is nothing to open yet, so the main screen must wait for a
        // download to succeed.
        val hasTable = remoteConfig.hasTables()
        if(!hasTable){
            // When offline, no progress bar is shown. The user gets only the retry button and a
            // dialog.
            if(NetworkUtil.isOnline(this)){
                val loader: ProgressBar = findViewById(R.id.loadProgressBar)
                loader.visibility = View.VISIBLE
                fetchDatabase()
            }else{
                val tryAgain: Button = findViewById(R.id.tryAgain)
                tryAgain.visibility = View.VISIBLE

                //popup message
                val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle("No Internet Connection!")
                alertDialogBuilder.setMessage("You need to have Mobile Data or Wifi to access this. Please try again!")
                // DismissClickListener does nothing itself, so Ok only closes the dialog through
                // the dialog's default button handling.
                alertDialogBuilder.setPositiveButton("Ok", DismissClickListener)
                val alertDialog: AlertDialog = alertDialogBuilder.create()

                // Showing a dialog on an activity that is finishing can fail with a window token
                // error, so the dialog is skipped in that case.
                if (!isFinishing) {
                    alertDialog.show()
                }
            }
        }else{
            val loader: ProgressBar = findViewById(R.id.loadProgressBar)
            loader.visibility = View.VISIBLE
            // UpdateService starts only when online, but the main screen opens after 2000 ms
            // either way, so existing data is used offline.
            if(NetworkUtil.isOnline(this)){
                Log.e("isNetworkAvailable", "true")
                val intent = Intent(this, UpdateService::class.java)
                startService(intent)
            }
            val handler = Handler()
            handler.postDelayed({openMainScreen()}, 2000)
            Log.e("Db exist: ", "" + hasTable)
        }

        // The listener is attached on every path, but the button is visible only after an offline
        // start or a failed fetch. The online check is repeated, so tapping while still offline
        // only shows a toast.
        val tryAgain: Button = findViewById(R.id.tryAgain)
        tryAgain.setOnClickListener {
            if(NetworkUtil.isOnline(this)){
                val tryAgain: Button = findViewById(R.id.tryAgain)
                tryAgain.visibility = View.INVISIBLE
                val loader: ProgressBar = findViewById(R.id.loadProgressBar)
                loader.visibility = View.VISIBLE
                fetchDatabase()
            }else{
                val text = "No Internet Connection, please try again..."
                val duration = Toast.LENGTH_SHORT
                val toast = Toast.makeText(this, text, duration)
                toast.show()
            }
        }

        /**
         Log firebase event
         */
        val globalVariable = applicationContext as GlobalClass
        globalVariable.logFirebaseEvent("pf_SplashActivity")
    }

    /**
     * The call is queued asynchronously. On Android, Retrofit delivers its callbacks on the main
     * thread, which is why the callbacks below can change views directly.
     */
    private fun fetchDatabase() {
        RetrofitProvider
                .getClient()
                .create(ApiService::class.java)
                .fetchDatabase()
                .enqueue(object: Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        // Only a response with a body is handed to the download task. Without one,
                        // a toast is shown and the loader gives way to the retry button.
                        if(response.body() !== null){
                            DatabaseDownloadTask(response).execute()
                        }else{
                            val text = "Response failed, please try again..."
                            val duration = Toast.LENGTH_SHORT
                            val toast = Toast.makeText(this@SplashActivity, text, duration)
                            toast.show()
                            findViewById<Button>(R.id.tryAgain).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.loadProgressBar).visibility = View.INVISIBLE
                        }
                    }

                    // Network and transport errors land here. Unlike the empty-body case, only a
                    // log line is written, with no toast, before the loader is swapped for the
                    // retry button.
                    override fun onFailure(
                        call: Call<ResponseBody?>,
                        t: Throwable
                    ) {
                        Log.e("SplashActivity", "onFailure: " + t.message)
                        findViewById<Button>(R.id.tryAgain).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.loadProgressBar).visibility = View.INVISIBLE
                    }
                })
    }

    @SuppressLint("StaticFieldLeak")
    inner class DatabaseDownloadTask(private val response: Response<ResponseBody?>) : AsyncTask<Void?, Void?, String>() {
        override fun doInBackground(vararg params: Void?): String? {
            try {
                val path = remoteConfig.getDbPath()
                // Returning here still runs the finally block, so the body is closed.
                // onPostExecute then decides by hasTables as usual.
                if (path.isEmpty()) {
                    return null
                }

                // The downloaded database is gzip-compressed
                val `is` =  response.body()?.byteStream()
                // GZIPInputStream reads the gzip header when it is constructed, so a body that is
                // not gzip throws here and goes to the catch block.
                val zipInputStream = GZIPInputStream(`is`)
                val input: BufferedInputStream =
                    BufferedInputStream(InputSource(zipInputStream).getByteStream(), 8192)

                // Creates or truncates the file at the database path, so any earlier file there is
                // overwritten from the first write.
                val output = FileOutputStream(path)
                val data = ByteArray(1024)
                var count: Long = 0
                // read returns the number of bytes actually read, so a final partial chunk of,
                // say, 300 bytes is written as 300 bytes, not 1024. use closes the file also when
                // a truncated download makes a read throw.
                output.use {
                    while ((input.read(data).also({ count = it.toLong() }) != -1)) {
                        output.write(data, 0, count.toInt())
                    }
                    output.flush()
                }
                // Closes the buffered, gzip and body streams. It is skipped if a read throws; in
                // that case the finally block closes the body.
                input.close()
            } catch (e: Exception) {
                // Errors are only logged. Success or failure is decided afterwards by hasTables in
                // onPostExecute, not by the return value, which is null on every path.
                Log.e("Error: ", "Db Download failed")
            } finally {
                // Closes the network stream whether or not the copy finished.
                response.body()?.close()
            }

            return null
        }

        override fun onPostExecute(result: String?) {
            Log.e("Database Downloded: ", "Finish")
            val hasTable = remoteConfig.hasTables()
            // A truncated or failed write that leaves no tables sends the user back to the retry
            // button, and the download can be requested again.
            if(!hasTable){
                val text = "Data failed, please try again..."
                val duration = Toast.LENGTH_SHORT
                val toast = Toast.makeText(this@SplashActivity, text, duration)
                toast.show()
                findViewById<Button>(R.id.tryAgain).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.loadProgressBar).visibility = View.INVISIBLE
            }else{
               openMainScreen()
            }
        }
    }

    /**
     * Reached either from the 2000 ms post in onCreate or from onPostExecute. For these four
     * settings, toInt requires a decimal integer string; otherwise a NumberFormatException is
     * thrown here.
     */
    private fun openMainScreen(){
        val globalVariable = applicationContext as GlobalClass
        globalVariable.setAdConfig(
            remoteConfig.getSetting("ad_count").toInt(),
            remoteConfig.getSetting("interstitial_ad_provider").toInt(),
            remoteConfig.getSetting("banner_ad_provider").toInt(),
            remoteConfig.getSetting("native_ad_provider").toInt()
        )
        Log.e("interstitial_provider",remoteConfig.getSetting("interstitial_ad_provider"))
        Log.e("banner_ad_provider",remoteConfig.getSetting("banner_ad_provider"))
        Log.e("native_ad_provider",remoteConfig.getSetting("native_ad_provider"))
        // Ad unit ids are passed as stored strings in the order banner, native advance,
        // interstitial, reward video.
        globalVariable.initAdMobIds(
            remoteConfig.getSetting("admob_banner_id"),
            remoteConfig.getSetting("admob_native_advance_id"),
            remoteConfig.getSetting("admob_interstitial_id"),
            remoteConfig.getSetting("admob_reward_video_id")
        )
        globalVariable.initFbIds(
            remoteConfig.getSetting("fb_banner_id"),
            remoteConfig.getSetting("fb_native_id"),
            remoteConfig.getSetting("fb_interstitial_id")
        )

        // The progress bar is hidden 1000 ms later, after MainActivity has been started and finish
        // has been requested.
        val handler = Handler()
        handler.postDelayed({
            val loader: ProgressBar = findViewById(R.id.loadProgressBar)
            loader.visibility = View.GONE
        }, 1000)

        // Start your app main activity
        val i = Intent(this, MainActivity::class.java)
        startActivity(i)
        // Finishing removes the splash screen from the back stack, so pressing Back in
        // MainActivity does not return here.
        finish()
    }

    companion object
}
