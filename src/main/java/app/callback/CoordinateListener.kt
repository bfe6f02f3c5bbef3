/*
 * Receives a position; onPosition takes latitude first, while onOffset takes longitude first.
 */
package app.callback

/**
 * 位置回调接口
 */
public interface CoordinateListener {
    public fun onPosition(lat: Double, lon: Double)

    public fun onOffset(lon: Double, lat: Double)

}
