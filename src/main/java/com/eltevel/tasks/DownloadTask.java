/*
 * The pre, progress, post and cancel steps of this AsyncTask run on the main thread and drive the
 * progress bar, while doInBackground streams the HTTP body into the file. The listener gets the
 * Boolean result along with the task's own id. Execute it once, from the main thread.
 */
package com.eltevel.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.eltevel.Config;
import com.eltevel.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a wallpaper's big image to SAVE_WALLPAPERS_DIRECTORY/<id>.jpg, showing its progress,
 * and reports success or failure once. A cancelled download reports nothing.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
  private final ProgressBar progressBar;
  private final String wallpaperId;
  private final TaskListener listener;

  public DownloadTask(ProgressBar progressBar, String wallpaperId, TaskListener listener) {
    this.progressBar = progressBar;
    this.wallpaperId = wallpaperId;
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {
    // Reset first, so a shared bar does not show the previous download's value.
    progressBar.setProgress(0);
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    File file = new File(Constants.SAVE_WALLPAPERS_DIRECTORY, wallpaperId + ".jpg");
    // The server is read from Config at run time, so Config must hold the settings before the task
    // executes.
    String url = Config.INSTANCE.getServer().imagesBig.replace("[ID]", wallpaperId);
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // Any status other than 200 returns false before the output file is created.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return false;
      }
      // This is -1 when the server sends no length, and the progress step below is then skipped.
      long length = connection.getContentLengthLong();
      try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
          output.write(buffer, 0, read);
          done += read;
          if (length > 0) {
            // Percent done: for example, 4096 of 16384 bytes gives 25. done is a long, so done *
            // 100 does not overflow int on large files.
            publishProgress((int) (done * 100 / length));
          }
        }
      }
      return true;
    } catch (IOException e) {
      // Removes the partial file so a broken image is not left at the target path.
      file.delete();
      return false;
    }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    progressBar.setProgress(values[0]);
  }

  @Override
  protected void onPostExecute(Boolean success) {
    progressBar.setVisibility(View.GONE);
    listener.onTaskFinished(success, wallpaperId);
  }

  @Override
  protected void onCancelled() {
    progressBar.setVisibility(View.GONE);
  }
}
