/*
 * Value holder pairing a command code with its version and optional argument list.
 */
package app.command

data class CommandInfo(val cmd: Int, val version: Long, val args: List<String>?)
