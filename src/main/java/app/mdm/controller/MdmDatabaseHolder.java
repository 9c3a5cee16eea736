/*
 * Caches the database from the app component on first request; the synchronized getter makes
 * concurrent first calls fetch it only once.
 */
package app.mdm.controller;

import app.di.component.AppGraph;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.mdm.db.MDMDataBase;

public class MdmDatabaseHolder {
    public static MDMDataBase database;

    public synchronized static MDMDataBase getDatabase() {
        if(database == null) {
            database = ((AppGraph) DornefenPushToTalk.getAppComponent()).mdmDataBaseProvider.get();
        }

        return database;
    }

}
