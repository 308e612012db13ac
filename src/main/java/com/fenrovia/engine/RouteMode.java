package com.fenrovia.engine;

/**
 * The route mode (0-10) that decides which transfers a route may take and what they cost.
 */
class RouteMode {
    static int current = 0;
}
