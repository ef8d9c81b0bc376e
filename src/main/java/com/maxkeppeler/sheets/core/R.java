package com.maxkeppeler.sheets.core;

public final class R {

  private R() {}

  public static final class dimen {
    public static final int scd_dynamic_content_max_height = 0x7f07039e;

    public static final int scd_large_100 = 0x7f07039f;

    public static final int scd_large_125 = 0x7f0703a0;

    public static final int scd_large_150 = 0x7f0703a1;

    public static final int scd_large_175 = 0x7f0703a2;

    public static final int scd_large_200 = 0x7f0703a3;

    public static final int scd_large_225 = 0x7f0703a4;

    public static final int scd_large_250 = 0x7f0703a5;

    public static final int scd_large_400 = 0x7f0703a6;

    public static final int scd_normal_100 = 0x7f0703a7;

    public static final int scd_normal_125 = 0x7f0703a8;

    public static final int scd_normal_150 = 0x7f0703a9;

    public static final int scd_normal_175 = 0x7f0703aa;

    public static final int scd_size_100 = 0x7f0703ab;

    public static final int scd_size_125 = 0x7f0703ac;

    public static final int scd_size_150 = 0x7f0703ad;

    public static final int scd_size_175 = 0x7f0703ae;

    public static final int scd_size_200 = 0x7f0703af;

    public static final int scd_size_225 = 0x7f0703b0;

    public static final int scd_size_250 = 0x7f0703b1;

    public static final int scd_size_275 = 0x7f0703b2;

    public static final int scd_size_300 = 0x7f0703b3;

    public static final int scd_size_325 = 0x7f0703b4;

    public static final int scd_size_350 = 0x7f0703b5;

    public static final int scd_size_50 = 0x7f0703b6;

    public static final int scd_small_100 = 0x7f0703b7;

    public static final int scd_small_125 = 0x7f0703b8;

    public static final int scd_small_150 = 0x7f0703b9;

    public static final int scd_small_25 = 0x7f0703ba;

    public static final int scd_small_50 = 0x7f0703bb;

    public static final int scd_small_75 = 0x7f0703bc;

    private dimen() {}
  }

  public static final class string {
    public static final int cancel = 0x7f120035;

    public static final int ok = 0x7f120303;

    private string() {}
  }

}
