package com.norvivo.taho.shipper.body;

import java.util.List;

/**
 * Order list query: the page, the order statuses wanted and the sort ("desc" newest first, "asc").
 */
public class HistoryFilterBody {
    int page;
    List<Integer> statuses;
    String sort;

    public HistoryFilterBody(int page, List<Integer> statuses, String sort) {
        this.page = page;
        this.statuses = statuses;
        this.sort = sort;
    }

    public void addStatus(int status) {
        statuses.add(status);
    }

    /**
     * Removes the status value, not the element at that index.
     */
    public void removeStatus(int status) {
        statuses.remove(Integer.valueOf(status));
    }

    public void resetPage() {
        page = 1;
    }

    public void increasePage() {
        page++;
    }

    public int getPage() {
        return page;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
