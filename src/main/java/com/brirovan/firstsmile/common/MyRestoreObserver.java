/*
 * A restore observer that only adds one int field, starting at 0, with a getter and setter.
 */
package com.brirovan.firstsmile.common;

import android.app.backup.RestoreObserver;

public class MyRestoreObserver extends RestoreObserver {

    private int objectToRestore = 0;

    public int getObjectToRestore() {
        return objectToRestore;
    }

    public void setObjectToRestore(int objectToRestore) {
        this.objectToRestore = objectToRestore;
    }
}
