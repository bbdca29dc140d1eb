/*
 * Downloads a wallpaper by id and hands it to the system share sheet. share fills the id into the
 * configured image URL template and loads the bitmap through Universal Image Loader. It writes the
 * image as a JPEG into a new MediaStore entry, then sends that URI with the configured share text
 * through an ACTION_SEND chooser. Afterwards it may show a fullscreen ad, which casts the
 * constructor's activity to BackendActivity.
 */
package com.eltevel.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import com.eltevel.BackendActivity;
import com.eltevel.Config;
import com.eltevel.Constants;
import com.eltevel.MainActivity;
import com.eltevel.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.OutputStream;

public class ShareTask {
  private ImageLoader imageLoader;
  private Activity activity;

  public ShareTask(Activity activity){
    this.activity = activity;
    imageLoader = ImageLoader.getInstance();
    // ImageLoader is a singleton, so this configures the shared loader, not one owned by this
    // task.
    imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
  }

  public void share(
    final Context context,
    final String wallpaperId,
    final ProgressBar progressBar) {
    String url = Config.INSTANCE.getServer().imageShare;
    // String.replace swaps every occurrence, so a template ending in /[ID].jpg with id 123 becomes
    // /123.jpg.
    url = url.replace("[ID]", wallpaperId);
    imageLoader.loadImage(url, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
        if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      }

      @Override
      public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Creates a gallery entry to receive the bytes; the receiving app reads it through this
        // URI in EXTRA_STREAM.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outstream = null;
        try {
          outstream = activity.getContentResolver().openOutputStream(uri);
          // Quality 100 is the highest JPEG quality setting.
          loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
        } catch (Exception e) {
          // Write errors are only printed, and the share below still goes ahead with the same URI.
          System.err.println(e.toString());
        } finally {
          // Closing in finally releases the stream even when compress throws.
          if (outstream != null) {
            try {
              outstream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        String shareText = Config.INSTANCE.getShareText();
        // Replaces [ID_APP] with a string resource first, then [ID] with the wallpaper id.
        shareText = shareText.replace("[ID_APP]", context.getResources().getString(R.string.id_app));
        shareText = shareText.replace("[ID]", wallpaperId);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The chooser result returns to the activity tagged with MainActivity.REQUEST_SHARE.
        activity.startActivityForResult(Intent.createChooser(intent, "Share Image"), MainActivity.REQUEST_SHARE);

        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }

        // contains is a substring test, so any configured value that includes the POST marker
        // triggers the ad after the chooser opens.
        if (Config.INSTANCE.getFullAdAfterShare().contains(Constants.POST)) {
          ((BackendActivity) activity).showAd();
        }
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
      }
    });
  }
}
