package com.mibenia.flower_retrofit;

public final class R {
  private R() {}
}
