/*
 * Compile-time int ids for color resources, including two selectors, used wherever Android expects
 * a color resource id; the private constructor blocks instantiation.
 */
package com.example.adtesttool;

public final class R$color {
  public static final int ttt_callback_color_selector=0x7f0601c4;

  public static final int ttt_color_333=0x7f0601c5;

  public static final int ttt_color_666=0x7f0601c6;

  public static final int ttt_color_999=0x7f0601c7;

  public static final int ttt_color_title=0x7f0601c8;

  public static final int ttt_load_status_color_selector=0x7f0601c9;

  private R$color() {
  }
}
