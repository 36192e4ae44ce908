/*
 * Holds integer constants that name animation resources, one public static final int per
 * animation, so other code can refer to an animation through a compile-time field instead of a
 * literal number. No methods, no mutable state and no required call order exist here; callers
 * simply read a field wherever an animation ID is wanted.
 */
package com.lanlatra.adv_lib;

/**
 * Every field is public, static and final, so reading one needs no object and no value can change
 * at run time.
 */
public final class R$anim {
  /**
   * These are compile-time constants, so Java inlines each value into any class that reads it;
   * changing a value here means recompiling every such reader. Values rise in the alphabetical
   * order of the field names.
   */
  public static final int abc_fade_in = 0x7f010000;

  public static final int abc_fade_out = 0x7f010001;

  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

  public static final int abc_popup_enter = 0x7f010003;

  public static final int abc_popup_exit = 0x7f010004;

  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

  public static final int abc_slide_in_bottom = 0x7f010006;

  public static final int abc_slide_in_top = 0x7f010007;

  public static final int abc_slide_out_bottom = 0x7f010008;

  public static final int abc_slide_out_top = 0x7f010009;

  public static final int abc_tooltip_enter = 0x7f01000a;

  public static final int abc_tooltip_exit = 0x7f01000b;

  public static final int anim_activity_share_enter = 0x7f01000c;

  public static final int anim_activity_share_exit = 0x7f01000d;

  public static final int anim_activity_share_none = 0x7f01000e;

  public static final int anim_activity_splash_exit = 0x7f01000f;

  public static final int anim_dialog_alpha_enter = 0x7f010010;

  public static final int anim_dialog_alpha_exit = 0x7f010011;

  public static final int anim_dialog_dropdown = 0x7f010012;

  public static final int anim_dialog_packup = 0x7f010013;

  public static final int anim_enter_right = 0x7f010014;

  public static final int anim_enter_right_reversal = 0x7f010015;

  public static final int anim_enter_up = 0x7f010016;

  public static final int anim_exit_down = 0x7f010017;

  public static final int anim_exit_left = 0x7f010018;

  public static final int anim_exit_left_reversal = 0x7f010019;

  /**
   * The values jump here from 0x7f010019 to 0x7f01001c, and similar gaps appear further down, so
   * the IDs are not contiguous and one can't be found by adding an offset to another.
   */
  public static final int anim_player_room_password_shake = 0x7f01001c;

  public static final int anim_player_room_password_shake_cycle_7 = 0x7f01001d;

  public static final int anim_rotate_clockwise = 0x7f01001e;

  public static final int anim_slide_bottom_up = 0x7f01001f;

  public static final int anim_slide_bottom_up_reversal = 0x7f010020;

  public static final int anim_slide_top_down = 0x7f010021;

  public static final int anim_slide_top_down_reversal = 0x7f010022;

  public static final int anim_textswitcher_enter_bottom = 0x7f010023;

  public static final int anim_textswitcher_leave_top = 0x7f010024;

  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010026;

  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010027;

  public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010028;

  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010029;

  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f01002a;

  public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01002b;

  public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01002c;

  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01002d;

  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01002e;

  public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01002f;

  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010030;

  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010031;

  public static final int daily_anim_rotaterepeat = 0x7f010032;

  public static final int design_bottom_sheet_slide_in = 0x7f010033;

  public static final int design_bottom_sheet_slide_out = 0x7f010034;

  public static final int design_snackbar_in = 0x7f010035;

  public static final int design_snackbar_out = 0x7f010036;

  /**
   * fade_in and fade_out are distinct from abc_fade_in and abc_fade_out and hold different values,
   * so code must use the field with the intended prefix.
   */
  public static final int fade_in = 0x7f010039;

  public static final int fade_out = 0x7f01003a;

  public static final int in_activity = 0x7f010042;

  public static final int mtrl_bottom_sheet_slide_in = 0x7f010043;

  public static final int mtrl_bottom_sheet_slide_out = 0x7f010044;

  public static final int mtrl_card_lowers_interpolator = 0x7f010045;

  public static final int out_activity = 0x7f01004a;

  public static final int slide_right_in = 0x7f01004b;

  public static final int slide_up = 0x7f01004c;

  /**
   * The empty private constructor stops instances from being created, and being final the class
   * cannot be subclassed either, leaving it purely a holder for the constants above.
   */
  private R$anim() {
  }
}
