/*
 * Contract with two no-argument actions, show and hide, that implementing views provide.
 */
package com.norvivel.flycat.customView.expandTabView;

public interface ViewBaseAction {
    public void show();

    public void hide();
}
