/*
 * Holds one host's versioned commands in a main list and an alternate list, both fed by
 * applyCommand and read as copies. A command applies only if its version exceeds the current
 * global or host version. The lastOpenHttpDns flag, switched off by code 2 and on by code 6,
 * decides whether codes 1, 3 and 4 are stored.
 */
package app.command

internal class HostCommandState(
    @JvmField var hostVersion: Long,
    @JvmField var globalVersion: Long,
    val host: String,
    @JvmField var lastOpenHttpDns: Boolean,
) {
    private val commands = ArrayList<CommandInfo>()
    /**
     * Only code 5 entries land here, regardless of lastOpenHttpDns and untouched by the clear that
     * code 2 performs.
     */
    private val altCommands = ArrayList<CommandInfo>()

    fun getCommands(): List<CommandInfo> {
        return commands.toList()
    }

    fun applyCommand(commandInfo: CommandInfo) {
        val cmd = commandInfo.cmd
        val version = commandInfo.version
        val args = commandInfo.args
        // Global kinds compare against globalVersion, others against hostVersion; an equal or
        // older version is dropped, so with hostVersion 5 a version 5 command is ignored and
        // version 6 is applied.
        if (CommandKinds.isGlobal(cmd)) {
            if (version <= globalVersion) {
                return
            }
            globalVersion = version
        } else {
            if (version <= hostVersion) {
                return
            }
            hostVersion = version
        }

        // The version is already advanced here, so a command later refused by the lastOpenHttpDns
        // check, or a code with no branch, still uses up its version.
        when (cmd) {
            1 -> {
                if (!lastOpenHttpDns) {
                    return
                }
                commands += CommandInfo(cmd, version, args)
            }

            2 -> {
                // Leaves code 2 as the only entry and blocks codes 1, 3 and 4 until code 6
                // arrives.
                lastOpenHttpDns = false
                commands.clear()
                commands += CommandInfo(cmd, version, args)
            }

            3 -> {
                if (!lastOpenHttpDns) {
                    return
                }
                // Same-code entries at or below this version are replaced, keeping only the newer
                // ones.
                commands.removeAll {
                    it.cmd == cmd && it.version <= version
                }
                commands += CommandInfo(cmd, version, args)
            }

            4 -> {
                if (!lastOpenHttpDns) {
                    return
                }
                commands.removeAll {
                    it.cmd == cmd && it.version <= version
                }
                commands += CommandInfo(cmd, version, args)
            }

            5 -> {
                altCommands.removeAll {
                    it.cmd == cmd && it.version <= version
                }
                altCommands += CommandInfo(cmd, version, args)
            }

            6 -> {
                lastOpenHttpDns = true
                commands += CommandInfo(cmd, version, args)
            }
        }
    }

    fun getAltCommands(): List<CommandInfo> {
        return altCommands.toList()
    }
}
