/*
 * Static helpers for the tab list stored in the database. Each call fetches the tab DAO from the
 * SQLiteHelper singleton, built with the application instance.
 */
package com.dortaro.digitaldaxing.utils;

import com.dortaro.digitaldaxing.App;
import com.dortaro.digitaldaxing.bean.TuanheTabBean;
import com.dortaro.digitaldaxing.dao.SQLiteHelper;
import com.dortaro.digitaldaxing.dao.TuanheTabDao;

import java.util.List;

public class TuanheTabsManager {
    public static boolean updateTabs(List<TuanheTabBean> tuanheTabs) {
        TuanheTabDao tuanheTabDao = SQLiteHelper.getInstance(App.getInstance()).getTuanheTabDao();
        return tuanheTabDao.replaceTabs(tuanheTabs);
    }
    public static List<TuanheTabBean> getTabs() {
        TuanheTabDao tuanheTabDao = SQLiteHelper.getInstance(App.getInstance()).getTuanheTabDao();
        return tuanheTabDao.getAllTabs();
    }
    /**
     * True only when the stored tab count is positive.
     */
    public static boolean hasTabs() {
        TuanheTabDao tuanheTabDao = SQLiteHelper.getInstance(App.getInstance()).getTuanheTabDao();
        int tabCount = tuanheTabDao.getTabCount();
        return tabCount > 0;
    }
    /**
     * 获取默认显示的标签页
     */
    public static int getDefaultShow(List<TuanheTabBean> tuanheTabs) {
        // Null or empty gives -1; otherwise it returns the index of the first tab whose id is 2,
        // else 0. For example, ids [5, 2, 7] give 1 and ids [5, 7] give 0.
        if (tuanheTabs == null || tuanheTabs.isEmpty()) return -1;
        for (int i = 0; i < tuanheTabs.size(); i++) {
            TuanheTabBean tuanheTabBean = tuanheTabs.get(i);
            if (tuanheTabBean.id == 2) {
                return i;
            }
        }
        return 0;
    }
}
