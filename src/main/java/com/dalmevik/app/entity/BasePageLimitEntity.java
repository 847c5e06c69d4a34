package com.dalmevik.app.entity;

import java.util.List;

/**
 * One page of a list: data holds its rows, page its number (from 1), pagenum the rows per page and
 * page_count the rows of all pages.
 */
public class BasePageLimitEntity<T> {

    private List<T> data;
    private int page;
    private int pagenum;
    private int page_count;

    /**
     * False for a missing list as well as an empty one.
     */
    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    public boolean isLastPage() {
        // With 10 rows per page and 25 in all, page 2 gives 20 < 25, not last; page 3 gives 30 >=
        // 25, last.
        return page * pagenum >= page_count;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }
}
