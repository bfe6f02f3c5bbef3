/*
 * Base for LogPrinter implementations that keeps a minimum level and a print level, and turns each
 * print or log call into one write call with a fixed byte level, from 1 for verbose to 5 for
 * error. Subclasses supply write, which decides filtering and output.
 */
package app.log4;

import app.log3.LogPrinter;

public abstract class BaseLogger implements LogPrinter{
    public int printLevel = 1;
    /**
     * Minimum level that subclasses such as AndroidLogger compare against; -1 switches
     * AndroidLogger output off.
     */
    public int level = 1;

    public int getPrintLevel() {
        return printLevel;
    }

    public void setPrintLevel(int printLevel) {
        this.printLevel = printLevel;
    }

    public int getLevel(){
        return level;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public int getChannelId(){
        return 101;
    }

    @Override
    public void printDebug(String tag, String log){
        // The print methods derive usePrintLvl from level, so it is true unless level is -1; with
        // level 3, printDebug calls write(tag, log, true, 2), which AndroidLogger then drops
        // because 2 < 3.
        write(tag, log, this.level != -1, (byte) 2);
    }

    @Override
    public void printInfo(String tag, String log){
        write(tag, log, this.level != -1, (byte) 3);
    }

    @Override
    public void printError(String tag, String log){
        write(tag, log, this.level != -1, (byte) 5);
    }

    @Override
    public void logVerbose(String tag, String msg, boolean usePrintLvl) {
        // The log methods pass the caller's flag through unchanged, unlike the print methods.
        write(tag, msg, usePrintLvl, (byte) 1);

    }

    @Override
    public void logDebug(String tag, String msg, boolean usePrintLvl) {
        write(tag, msg, usePrintLvl, (byte) 2);
    }

    @Override
    public void logInfo(String tag, String msg, boolean usePrintLvl) {
        write(tag, msg, usePrintLvl, (byte) 3);
    }

    @Override
    public void logWarn(String tag, String msg, boolean usePrintLvl) {
        write(tag, msg, usePrintLvl, (byte) 4);
    }

    @Override
    public void logError(String tag, String msg, boolean usePrintLvl) {
        write(tag, msg, usePrintLvl, (byte) 5);
    }

    public abstract void write(String tag, String msg, boolean usePrintLvl, byte level);

}
