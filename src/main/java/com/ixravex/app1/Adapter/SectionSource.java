/*
 * Contract for a sectioned list: section titles, section count and total item count.
 */
package com.ixravex.app1.Adapter;

public interface SectionSource {

    /**
     * 获取分节名称
     */
    String getSectionTitle(int section);

    /**
     * 获得有多少个分节
     */
    int getSectionCount();

    /**
     * 获取所有item的数量
     */
    int getTotalCount();
}
