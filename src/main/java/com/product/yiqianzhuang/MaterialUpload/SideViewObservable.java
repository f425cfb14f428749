/*
 * Contract for registering SideViewObserver listeners and broadcasting to them by type code.
 */
package com.product.yiqianzhuang.MaterialUpload;

/**
 * Discription: 目标
 */

public interface SideViewObservable {

    void addSideViewObserver(SideViewObserver sideViewObserver);

    void deleteSideViewObserver(SideViewObserver sideViewObserver);

    void notifySideViewObservers(Object data, int type);
}
