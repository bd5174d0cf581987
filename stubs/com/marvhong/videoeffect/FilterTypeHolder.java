// Stand-in for com.marvhong.videoeffect's current-filter holder: remembers the type chosen in the
// filter list.
package com.marvhong.videoeffect;

public class FilterTypeHolder {

    private static final FilterTypeHolder INSTANCE = new FilterTypeHolder();

    private FilterType filterType = FilterType.NONE;

    public static FilterTypeHolder getInstance() {
        return INSTANCE;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public FilterType getFilterType() {
        return filterType;
    }
}
