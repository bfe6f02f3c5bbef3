/*
 * An enum with a single constant naming the horizontal reading.
 */
package placement;

/**
 * How an overlay's position offsets are read: x along the horizontal edge, y along the vertical.
 */
public enum OverlayDirection {
    RESULT_HORIZONTAL
}
