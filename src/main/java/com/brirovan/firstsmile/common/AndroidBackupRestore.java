/*
 * Backs up and restores the shared preferences file "DEVICE_ID_PREF" through Android's backup
 * service, registering one helper under that same key when the agent is created.
 */
package com.brirovan.firstsmile.common;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class AndroidBackupRestore extends BackupAgentHelper 
{
	 @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "DEVICE_ID_PREF");
        addHelper("DEVICE_ID_PREF", helper);
    }
}
