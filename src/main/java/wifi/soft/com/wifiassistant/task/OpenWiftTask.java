/*
 * Turns Wi-Fi on in the background while a dialog with the progress layout is shown. onPreExecute
 * builds the dialog on the UI thread before doInBackground runs, so mMaterialDialog is set when
 * onPostExecute dismisses it. doInBackground calls openWifi, then waits a fixed 3 s whether or not
 * Wi-Fi is up by then, and always returns 0.
 */
package wifi.soft.com.wifiassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

@SuppressLint("NewApi")
public class OpenWiftTask extends AsyncTask<Integer, Integer, Integer> {

    private Context context;
    MaterialDialog mMaterialDialog;
    WifiUtils wifiUtils;

    public OpenWiftTask(Context context) {
        super();
        this.context = context;
        wifiUtils = new WifiUtils(context);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        wifiUtils.openWifi();
        try {
            // Fixed wait so the dialog stays up for 3 s; an interruption only shortens it.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        mMaterialDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        mMaterialDialog = new MaterialDialog(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.progressbar_item, null);
        mMaterialDialog.setMessage("正在连接...");
        mMaterialDialog.setView(view).show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
