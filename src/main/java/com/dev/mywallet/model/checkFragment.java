package com.dev.mywallet.model;

/**
 * The shared instance is created at class load, so the null check never fires. checkPosition
 * starts at 0 and is public, so it can change without the setter.
 */
public class checkFragment {
    private static  checkFragment instance = new checkFragment();
    public int checkPosition = 0;

    public static checkFragment getInstance() {
        if (instance == null) {
            instance = new checkFragment();
        }
        return instance;
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
    }
}
