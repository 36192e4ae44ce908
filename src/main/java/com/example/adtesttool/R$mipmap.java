/*
 * Compile-time int ids for mipmap image resources: alert states, arrows, a back icon and a set of
 * network icons. The values are consecutive in declaration order.
 */
package com.example.adtesttool;

/**  Mipmap resources
 */
public final class R$mipmap {
  public static final int ttt_alert_error=0x7f0e0012;

  public static final int ttt_alert_success=0x7f0e0013;

  public static final int ttt_alert_warning=0x7f0e0014;

  public static final int ttt_arrow_down=0x7f0e0015;

  public static final int ttt_arrow_right=0x7f0e0016;

  public static final int ttt_back_icon=0x7f0e0017;

  /**
   * Each ttt_icon_ entry is its own resource. Code that picks an icon for a network must map to
   * these constants by name, one case per icon.
   */
  public static final int ttt_icon_admob=0x7f0e0018;

  public static final int ttt_icon_baidu=0x7f0e0019;

  public static final int ttt_icon_gdt=0x7f0e001a;

  public static final int ttt_icon_klevin=0x7f0e001b;

  public static final int ttt_icon_ks=0x7f0e001c;

  public static final int ttt_icon_mintegral=0x7f0e001d;

  public static final int ttt_icon_pangle=0x7f0e001e;

  public static final int ttt_icon_sigmob=0x7f0e001f;

  public static final int ttt_icon_unity=0x7f0e0020;

  /**
   * Private, so the class is never instantiated.
   */
  private R$mipmap() {
  }
}
