package com.dev.mywallet.model;

/**
 * The drawer item MainActivity is showing (1 = the home fragment), shared through getInstance().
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
