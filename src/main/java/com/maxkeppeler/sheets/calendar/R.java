package com.maxkeppeler.sheets.calendar;

public final class R {

  private R() {}

  public static final class drawable {
    public static final int avd_chevron_down_up = 0x7f080081;

    private drawable() {}
  }

  public static final class string {
    public static final int scd_calendar_dialog_cw = 0x7f120313;

    public static final int scd_calendar_dialog_next_month = 0x7f120314;

    public static final int scd_calendar_dialog_next_week = 0x7f120315;

    public static final int scd_calendar_dialog_prev_month = 0x7f120316;

    public static final int scd_calendar_dialog_prev_week = 0x7f120317;

    public static final int scd_calendar_dialog_select_month = 0x7f120318;

    public static final int scd_calendar_dialog_select_year = 0x7f120319;

    private string() {}
  }

}
