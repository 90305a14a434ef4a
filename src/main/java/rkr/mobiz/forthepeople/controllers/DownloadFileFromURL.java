package rkr.mobiz.forthepeople.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file in the background, with a progress dialog, into a folder of external storage.
 * Parameters of execute: the URL, the folder (below the external storage directory) and the file
 * name. A toast tells where the file is, or that the download failed.
 */
public class DownloadFileFromURL extends AsyncTask<String, Integer, String> {
    Activity activity;
    ProgressDialog pDialog;

    public DownloadFileFromURL(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMax(100);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Returns the path of the stored file, or null when the download failed.
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            URLConnection connection = new URL(params[0]).openConnection();
            connection.connect();
            int length = connection.getContentLength();

            File folder = new File(Environment.getExternalStorageDirectory() + params[1]);
            folder.mkdirs();
            File file = new File(folder, params[2]);

            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                if (length > 0) {
                    publishProgress((int) (total * 100 / length));
                }
            }
            output.close();
            input.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        pDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String path) {
        pDialog.dismiss();
        if (path != null) {
            Toast.makeText(activity, "File downloaded to " + path, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Download failed, please try again", Toast.LENGTH_LONG).show();
        }
    }
}
