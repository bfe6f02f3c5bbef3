/*
 * Three-valued flag with an Int code; NONE (-1) means unrestricted.
 */
package app.dns3

enum class TriState(val value: Int) {
	/**
	 * 不限制
	 */
	NONE(-1),
	TRUE(1),
	FALSE(0)
}
