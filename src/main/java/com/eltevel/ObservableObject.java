/*
 * One process-wide Observable that values are posted to. setChanged must come before
 * notifyObservers, or java.util.Observable delivers nothing.
 */
package com.eltevel;

import java.util.Observable;

/**
 * Hands the connection state (a Boolean) from InternetBroadcastReceiver to its observers.
 */
public class ObservableObject extends Observable {
  private static final ObservableObject instance = new ObservableObject();

  public static ObservableObject getInstance() {
    return instance;
  }

  public void updateValue(Object data) {
    synchronized (this) {
      setChanged();
      notifyObservers(data);
    }
  }
}
