package com.lanlatra.bean2;

/** Answer bean of an endpoint no screen here reads yet. */
public class VideoSpecialColl {
}
