// Stand-in for the hybrid host's IWebview: the page a feature was called from. The host (or a test)
// implements it; JSUtil hands every script meant for the page to evalJS.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {

    Activity getActivity();

    Context getContext();

    /** Runs the given JavaScript text in the page. */
    void evalJS(String script);
}
