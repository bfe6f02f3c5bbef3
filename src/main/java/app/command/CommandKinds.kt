package app.command

/**
 * Commands 2 (close HTTP-DNS and clear) and 6 (reopen it) apply to every host and count on the
 * global version; the others count per host.
 */
internal object CommandKinds {
    fun isGlobal(cmd: Int): Boolean = cmd == 2 || cmd == 6
}
