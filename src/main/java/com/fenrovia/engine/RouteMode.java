/*
 * Holds one global route mode shared by every routing call through a static field.
 */
package com.fenrovia.engine;

/**
 * The route mode (0-10) that decides which transfers a route may take and what they cost.
 */
class RouteMode {
    /** Elevators only. */
    static final int WHEELCHAIR = 5;
    static int current = 0;
}
