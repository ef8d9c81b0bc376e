package com.maxkeppeler.sheets.list;

public final class R {

  private R() {}

  public static final class string {
    public static final int scd_list_dialog_max_choices = 0x7f12031a;

    public static final int scd_list_dialog_min_choices = 0x7f12031b;

    private string() {}
  }

}
