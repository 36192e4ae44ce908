package com.lanlatra.video.modules.index.bean2;

/**
 * One post of the square (film/square).
 */
public class SquareBean extends com.lanlatra.bean.MomentsListBean {
}
