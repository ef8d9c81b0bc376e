package com.maxkeppeler.sheets.info;

public final class R {

  private R() {}

}
