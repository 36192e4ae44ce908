/*
 * Carries one list read from a response; getList may return null.
 */
package com.lanlatra.basic.bean;

import java.util.List;

/**
 * A whole list: {"list"}.
 */
public class BaseListBean<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
