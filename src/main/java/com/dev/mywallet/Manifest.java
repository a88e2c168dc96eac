/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.dev.mywallet;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dev.mywallet.permission.C2D_MESSAGE";
    }
}
