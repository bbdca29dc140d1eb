/*
 * DownloadTask calls this on the main thread with its result and the id it downloaded.
 */
package com.eltevel.tasks;

public interface TaskListener {
  void onTaskFinished(boolean success, String wallpaperId);
}
