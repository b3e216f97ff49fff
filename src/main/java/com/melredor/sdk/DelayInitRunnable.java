/*
 * Records in the SDK preferences, with a synchronous commit, that delayed init has run, and only
 * then calls init with the SDK context.
 */
package com.melredor.sdk;

class DelayInitRunnable implements Runnable {

  final MLSDK sdk;

  DelayInitRunnable(MLSDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void run() {
    this.sdk.getPreferences().edit().putBoolean("isExcuteDelayInit", true).commit();
    this.sdk.init(this.sdk.getContext());
  }
}
