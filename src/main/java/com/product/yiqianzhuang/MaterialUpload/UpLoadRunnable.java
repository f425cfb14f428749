/*
 * Runnable with an empty run and a stop flag that stays true until setState(false) is called.
 */
package com.product.yiqianzhuang.MaterialUpload;

/**
 * Discription: 用状态state作为停止标志
 */

public class UpLoadRunnable implements Runnable {

    private boolean state = true;

    @Override
    public void run() {
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
