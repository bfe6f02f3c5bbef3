/*
 * Holds one fixed report URL, which the static getUrl returns.
 */
package app.report.endpoint;

public class ReportEndpoint {

    public static String getUrl(){
        return "https://report.example";
    }
}
