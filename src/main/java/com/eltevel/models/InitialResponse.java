/*
 * Gson model for the startup configuration response, mapping the server's JSON keys onto English
 * field names. It carries ad placement strings and switches, share text, list addresses,
 * notification and redirect settings, a default server and a server list. Because the class has an
 * implicit no-argument constructor, Gson runs the field initializers, so absent keys leave those
 * defaults and other fields stay null, false or zero.
 */
package com.eltevel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InitialResponse {
  @SerializedName("reklama_full_ustaw") public String fullAdAfterSettingWallpaper;
  @SerializedName("reklama_full_opcja_pokaz") public String fullAdConfiguration;
  @SerializedName("reklama_full_share") public String fullAdAfterShare;
  @SerializedName("reklama_full_wiecej") public String fullAddAfterMore;
  @SerializedName("reklama_full_pobierz") public String fullAddAfterDownload;
  @SerializedName("udostepnij_tresc") public String shareText;
  @SerializedName("top") public String listTop;
  @SerializedName("new") public String listNew;
  @SerializedName("default_server") public Server defaultServer;
  @SerializedName("powiadomienia_adres") public String notificationUrl;
  @SerializedName("blokuj_i_przekieruj") public String blockAndRedirectPackageName;
  @SerializedName("reklama_nad_guziki") public boolean enableAdsOnTopOfActions = false;
  @SerializedName("reklama_dol") public boolean enableAdsOnBottom = false;
  @SerializedName("reklama_full_set_glowny") public boolean enableFullscreenAdOnSet = false;
  @SerializedName("reklama_full_ilosc") public int fullAdFrequency;
  @SerializedName("reklama_full_opcja_przerwa_sekund") public long fullAdGlobalLimiterSeconds;
  @SerializedName("reklama_full_lista_loading") public long fullAdPreLoadTime;
  @SerializedName("guzik_pobierz") public boolean enableDownloadButton = true;

  /**
   * Starts as an empty list so callers can iterate when the key is absent from the JSON.
   */
  @SerializedName("serwery") public List<Server> servers = new ArrayList<>();

  /**
   * Builds an instance without any network response. All ten String fields become empty and
   * defaultServer a new Server, so string calls such as contains or replace do not meet null.
   * Booleans and numbers keep their declared defaults.
   */
  public static InitialResponse newTestInstance() {
    InitialResponse instance = new InitialResponse();
    instance.fullAdAfterSettingWallpaper = "";
    instance.fullAdConfiguration = "";
    instance.fullAdAfterShare = "";
    instance.fullAddAfterMore = "";
    instance.fullAddAfterDownload = "";
    instance.shareText = "";
    instance.notificationUrl ="";
    instance.blockAndRedirectPackageName = "";
    instance.defaultServer = new Server();
    instance.listNew = "";
    instance.listTop = "";
    return instance;
  }
}
