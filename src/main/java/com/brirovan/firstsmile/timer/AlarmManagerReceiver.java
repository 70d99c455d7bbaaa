package com.brirovan.firstsmile.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;

/**
 * Ends debug mode when the timeout alarm that BabyAddConnActivity.setTimeOutTimer sets fires. The
 * upload flag (the description) is kept, so a log not yet uploaded still goes up once.
 */
public class AlarmManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseHandler db = new DatabaseHandler(context);
        General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblDebugModeStatus);
        if (dbSetting != null && dbSetting.getGenValue().equals("1")) {
            db.updateGenSetings(General.DBGenTblDebugModeStatus, "0", dbSetting.getGenDesc());
        }
    }
}
