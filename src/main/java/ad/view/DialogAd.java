/*
 * Show, hide and teardown of a dialog ad; AdCore destroys it with its Activity's set.
 */
package ad.view;

public interface DialogAd {
    void show();

    void hide();

    void layoutButtons();

    void destroy();
}
