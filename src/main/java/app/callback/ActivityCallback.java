/*
 * Contract between ContainerActivity and the page it hosts: the activity calls each method from
 * its own matching callback. The lifecycle methods default to doing nothing, so a page overrides
 * only those it needs; onKeyDown returning true likewise consumes the key.
 */
package app.callback;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * A page hosted by ContainerActivity, which forwards its activity calls here. onBackPressed
 * returning true keeps the back press; false lets the activity handle it as usual.
 */
public interface ActivityCallback {
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }
}
