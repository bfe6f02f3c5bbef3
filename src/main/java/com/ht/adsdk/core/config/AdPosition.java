/*
 * Groups two plain enums for horizontal and vertical placement; the outer class holds no state of
 * its own.
 */
package com.ht.adsdk.core.config;

/**
 * Where an ad or overlay sits; the settings name these values as strings.
 */
public class AdPosition {
    public enum Horizontal {
        LEFT,
        RIGHT
    }

    public enum Vertical {
        TOP,
        CENTER,
        BOTTOM
    }
}
