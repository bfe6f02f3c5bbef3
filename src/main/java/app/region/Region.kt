/*
 * Declares four region constants, ordered CN, EU, SA, SEA.
 */
package app.region

/**
 * 地区定义
 */
enum class Region {
    CN, EU, SA, SEA
}
