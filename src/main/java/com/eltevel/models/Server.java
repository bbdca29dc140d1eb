/*
 * A plain holder of public fields with no logic. DownloadTask fills the [ID] placeholder of
 * imagesBig, and the ping tests set only address and serverStatusUrl.
 */
package com.eltevel.models;

/**
 * One backend server, as the settings response lists it. URLs hold [ID], [ID_APP], [GID],
 * [LUBI], [LANG] and [LICZNIK] placeholders that the callers fill.
 */
public class Server {
  public String address;
  public String serverStatusUrl;
  public long pingBias;
  public long lessThan;
  public String imagesBig;
  public String imageShare;
  public String exitMessageUrl;
  public String reportWallpaperSet;
  public String reportDownload;
  public String reportLike;
}
