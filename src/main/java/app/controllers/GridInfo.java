/*
 * Immutable pagination snapshot for a grid: total page count, current page number, and whether
 * moving to the next or previous page is allowed. Instances compare equal by all four fields, hash
 * from them in the same order, and toMap exposes them as a string-keyed map for callers that want
 * plain data.
 */
package app.controllers;

import java.util.HashMap;
import java.util.Map;

public final class GridInfo {

    private final int pageCount;
    private final int currentPageNumber;
    /**
     * Both flags are stored exactly as passed and are never derived from pageCount or
     * currentPageNumber, so a caller can build an inconsistent value such as page 3 of 3 with next
     * allowed.
     */
    private final boolean isNextPagePossible;
    private final boolean isPreviousPagePossible;

    public GridInfo(int pageCount, int currentPageNumber, boolean isNextPagePossible, boolean isPreviousPagePossible) {
        this.pageCount = pageCount;
        this.currentPageNumber = currentPageNumber;
        this.isNextPagePossible = isNextPagePossible;
        this.isPreviousPagePossible = isPreviousPagePossible;
    }

    /**
     * Ignores this instance's fields entirely, so every value must be supplied and it behaves like
     * the constructor.
     */
    public final GridInfo copy(int pageCount, int currentPageNumber, boolean isNextPagePossible, boolean isPreviousPagePossible) {
        return new GridInfo(pageCount, currentPageNumber, isNextPagePossible, isPreviousPagePossible);
    }

    public final int getCurrentPageNumber() {
        return currentPageNumber;
    }


    public final int getPageCount() {
        return pageCount;
    }

    public final Map<String,Object> toMap() {
        // A new HashMap is made on each call, so callers may change it without affecting this
        // object.
        final Map<String,Object> data = new HashMap<>();

        data.put("pageCount", pageCount);
        data.put("currentPageNumber", currentPageNumber);
        data.put("isNextPagePossible", isNextPagePossible);
        data.put("isPreviousPagePossible", isPreviousPagePossible);

        return data;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof GridInfo)) {
            return false;
        } else {
            GridInfo otherInfo = (GridInfo)other;
            if (this.pageCount != otherInfo.pageCount) {
                return false;
            } else if (this.currentPageNumber != otherInfo.currentPageNumber) {
                return false;
            } else if (this.isNextPagePossible != otherInfo.isNextPagePossible) {
                return false;
            } else {
                return this.isPreviousPagePossible == otherInfo.isPreviousPagePossible;
            }
        }
    }


    @Override
    public int hashCode() {
        // For 2 pages on page 1 with both flags false (Boolean.hashCode(false) is 1237), the
        // result is ((2*31+1)*31+1237)*31+1237 = 100127.
        return (((Integer.hashCode(this.pageCount) * 31 + Integer.hashCode(this.currentPageNumber)) * 31 + Boolean.hashCode(this.isNextPagePossible)) * 31 + Boolean.hashCode(this.isPreviousPagePossible));
    }


    @Override
    public String toString() {
        return "GridInfo(pageCount=" + this.pageCount + ", currentPageNumber=" + this.currentPageNumber + ", isNextPagePossible=" + this.isNextPagePossible + ", isPreviousPagePossible=" + this.isPreviousPagePossible + ')';
    }
}
