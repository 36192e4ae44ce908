package com.lanlatra.bean;

/** Answer bean of an endpoint no screen here reads yet. */
public class DefaultBannerData {
}
