/*
 * Maps each animation resource name to a fixed integer identifier that callers pass to
 * resource-loading calls in place of the resource itself. The class is a flat table of static
 * constants, with no state, no behaviour and no call order to respect.
 */
package com.lanlatra.widget_lib;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated, and every
 * use goes through the static fields.
 */
public final class R$anim {

  /**
   * Private so that no instance of this constant holder can ever be created.
   */
  private R$anim() {}

  /**
   * Each value is a static final int literal, so Java inlines it into every class that reads it at
   * compile time; editing a value here leaves already-compiled callers using the old number until
   * they are recompiled.
   */
  public static final int abc_fade_in = 2130771968;

  public static final int abc_fade_out = 2130771969;

  public static final int abc_grow_fade_in_from_bottom = 2130771970;

  public static final int abc_popup_enter = 2130771971;

  public static final int abc_popup_exit = 2130771972;

  public static final int abc_shrink_fade_out_from_bottom = 2130771973;

  public static final int abc_slide_in_bottom = 2130771974;

  public static final int abc_slide_in_top = 2130771975;

  public static final int abc_slide_out_bottom = 2130771976;

  public static final int abc_slide_out_top = 2130771977;

  public static final int abc_tooltip_enter = 2130771978;

  public static final int abc_tooltip_exit = 2130771979;

  public static final int anim_activity_share_enter = 2130771980;

  public static final int anim_activity_share_exit = 2130771981;

  public static final int anim_activity_share_none = 2130771982;

  public static final int anim_activity_splash_exit = 2130771983;

  public static final int anim_dialog_alpha_enter = 2130771984;

  public static final int anim_dialog_alpha_exit = 2130771985;

  public static final int anim_dialog_dropdown = 2130771986;

  public static final int anim_dialog_packup = 2130771987;

  public static final int anim_enter_right = 2130771988;

  public static final int anim_enter_right_reversal = 2130771989;

  public static final int anim_enter_up = 2130771990;

  public static final int anim_exit_down = 2130771991;

  public static final int anim_exit_left = 2130771992;

  public static final int anim_exit_left_reversal = 2130771993;

  /**
   * Identifiers rise in name order but are not contiguous: anim_exit_left_reversal is 2130771993
   * and this one is 2130771996. Never compute an identifier by adding an offset to another; always
   * use the named constant.
   */
  public static final int anim_player_room_password_shake = 2130771996;

  public static final int anim_player_room_password_shake_cycle_7 = 2130771997;

  public static final int anim_rotate_clockwise = 2130771998;

  public static final int anim_slide_bottom_up = 2130771999;

  public static final int anim_slide_bottom_up_reversal = 2130772000;

  public static final int anim_slide_top_down = 2130772001;

  public static final int anim_slide_top_down_reversal = 2130772002;

  public static final int anim_textswitcher_enter_bottom = 2130772003;

  public static final int anim_textswitcher_leave_top = 2130772004;

  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130772006;

  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130772007;

  public static final int btn_checkbox_to_checked_icon_null_animation = 2130772008;

  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130772009;

  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130772010;

  public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130772011;

  public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130772012;

  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130772013;

  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772014;

  public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772015;

  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772016;

  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772017;

  public static final int daily_anim_rotaterepeat = 2130772018;

  public static final int design_bottom_sheet_slide_in = 2130772019;

  public static final int design_bottom_sheet_slide_out = 2130772020;

  public static final int design_snackbar_in = 2130772021;

  public static final int design_snackbar_out = 2130772022;

  /**
   * fade_in (2130772025) and fade_out (2130772026) are separate identifiers from abc_fade_in
   * (2130771968) and abc_fade_out (2130771969), so callers must pick the exact name they mean.
   */
  public static final int fade_in = 2130772025;

  public static final int fade_out = 2130772026;

  public static final int in_activity = 2130772034;

  public static final int mtrl_bottom_sheet_slide_in = 2130772035;

  public static final int mtrl_bottom_sheet_slide_out = 2130772036;

  public static final int mtrl_card_lowers_interpolator = 2130772037;

  /**
   * This is the largest value in the table, 2130772042, which stays below Integer.MAX_VALUE
   * (2147483647), so every identifier fits in a positive int.
   */
  public static final int out_activity = 2130772042;
}
