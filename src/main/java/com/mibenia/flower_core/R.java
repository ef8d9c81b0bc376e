package com.mibenia.flower_core;

public final class R {
  private R() {}
}
