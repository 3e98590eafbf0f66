/* Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth.ui): hook run on each registered XML layout. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /** Called by the helper with the inflated layout; runs onViewCreated on it. */
    public final void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
