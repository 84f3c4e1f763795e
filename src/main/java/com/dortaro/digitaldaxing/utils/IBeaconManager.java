/*
 * Static helpers that reach beacon records through the SQLiteHelper singleton built on the
 * application instance, so callers need no Context. Each call fetches the DAO again rather than
 * holding it in a field.
 */
package com.dortaro.digitaldaxing.utils;

import com.dortaro.digitaldaxing.App;
import com.dortaro.digitaldaxing.bean.IBeaconBean;
import com.dortaro.digitaldaxing.dao.IBeaconDao;
import com.dortaro.digitaldaxing.dao.SQLiteHelper;

import java.util.List;

public class IBeaconManager {
    public static boolean updateIBeacon(List<IBeaconBean> iBeaconBeanList) {
        IBeaconDao iBeaconDao = SQLiteHelper.getInstance(App.getInstance()).getIBeaconDao();
        // Returns whatever replaceIBeacons reports for the given list.
        return iBeaconDao.replaceIBeacons(iBeaconBeanList);
    }

    public static boolean hasIBeacon() {
        IBeaconDao iBeaconDao = SQLiteHelper.getInstance(App.getInstance()).getIBeaconDao();
        // True only when the stored count is positive, so an empty table gives false.
        return iBeaconDao.getIBeaconCount() > 0;
    }

    public static IBeaconBean getIBeaconBySn(String deviceSn) {
        IBeaconDao iBeaconDao = SQLiteHelper.getInstance(App.getInstance()).getIBeaconDao();
        // Looks up a record by device serial and returns whatever queryIBeaconBySn gives for that
        // value.
        return iBeaconDao.queryIBeaconBySn(deviceSn);
    }
}
