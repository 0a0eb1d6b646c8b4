/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.ralnelor.market.diarios.paraguay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralnelor.market.permission.C2D_MESSAGE";
    }
}
