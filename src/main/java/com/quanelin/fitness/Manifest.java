package com.quanelin.fitness;

/**
 * Holds permission name constants for this application package.
 */
public final class Manifest {
    /**
     * Permission names declared by the application.
     */
    public static final class permission {
        /**Permission to receive push notifications  */
        public static final String C2D_MESSAGE="com.quanelin.fitness.permission.C2D_MESSAGE";
    }
}
