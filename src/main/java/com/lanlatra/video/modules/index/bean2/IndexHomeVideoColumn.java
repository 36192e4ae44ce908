package com.lanlatra.video.modules.index.bean2;

/** Answer bean of an endpoint no screen here reads yet. */
public class IndexHomeVideoColumn {
}
