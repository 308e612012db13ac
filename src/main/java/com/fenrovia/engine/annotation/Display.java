/*
 * A single mutable static scale that every overlay multiplies its screen offsets by.
 */
package com.fenrovia.engine.annotation;

/**
 * The display density shared by the map view and its overlays (1 until a view sets it).
 */
public class Display {
    public static float density = 1f;
}
