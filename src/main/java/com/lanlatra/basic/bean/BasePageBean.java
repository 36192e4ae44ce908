/*
 * Carries one page of a list from a response. total and lastPage are returned as sent, and nothing
 * here checks them against the size of the list.
 */
package com.lanlatra.basic.bean;

import java.util.List;

/**
 * One page of a list: {"list", "total", "lastPage"}.
 */
public class BasePageBean<T> {

    private List<T> list;
    private int total;
    private boolean lastPage;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
