/*
 * Compile-time int ids for drawable resources, consecutive in declaration order. They are passed
 * wherever a drawable resource id is expected, such as setBackgroundResource. As constant
 * expressions they are inlined into the code that uses them.
 */
package com.example.adtesttool;

/**  Drawable resources
 */
public final class R$drawable {
  public static final int ttt_ad_cover_btn_begin_bg=0x7f0803dc;

  public static final int ttt_ad_load_bg_selector=0x7f0803dd;

  public static final int ttt_ad_load_btn_bg_shape=0x7f0803de;

  public static final int ttt_ad_load_fail_bg_shape=0x7f0803df;

  public static final int ttt_ad_load_success_bg_shape=0x7f0803e0;

  public static final int ttt_ad_unload_bg_shape=0x7f0803e1;

  public static final int ttt_alert_selector=0x7f0803e2;

  public static final int ttt_arrow_selector=0x7f0803e3;

  public static final int ttt_btn_bg_blue=0x7f0803e4;

  public static final int ttt_btn_bg_creative=0x7f0803e5;

  public static final int ttt_btn_bg_red=0x7f0803e6;

  public static final int ttt_card_bg=0x7f0803e7;

  public static final int ttt_dialog_bg_shape=0x7f0803e8;

  public static final int ttt_dislike_icon=0x7f0803e9;

  public static final int ttt_mediation_card_bg=0x7f0803ea;

  public static final int ttt_mute=0x7f0803eb;

  public static final int ttt_rit_bidding_bg_shape=0x7f0803ec;

  /**
   * Private and empty, so the class only serves as a namespace for these constants.
   */
  private R$drawable() {
  }
}
