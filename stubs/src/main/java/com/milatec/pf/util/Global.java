/*
 * Stand-in for the host platform (com.milatec.pf): the client session. Sign-in is not rebuilt: the user is
 * the one whose code the setting budget.user names (default: the seed data's user), the set year is the
 * setting budget.year (default: the seed data's year).
 */
package com.milatec.pf.util;

import java.util.Map;

import javax.swing.JFrame;

public class Global {
    public static JFrame mainFrame;
    public static ClientContext clientContext = new ClientContext();
    public static String user_code;

    static {
        user_code = System.getProperty("budget.user", "001");
        Map user = BeanFactoryUtil.getJdbcTemplate().queryForMap(
                "select user_id,user_code,user_name from sys_usermanage where user_code=?", user_code);
        clientContext.setAttribute("user_id", user.get("user_id"));
        clientContext.setAttribute("user_code", user_code);
        clientContext.setAttribute("user_name", user.get("user_name"));
        clientContext.setAttribute("set_year", System.getProperty("budget.year", "2026"));
    }

    public static String getUserId() {
        return (String) clientContext.getAttribute("user_id");
    }

    public static String getUserName() {
        return (String) clientContext.getAttribute("user_name");
    }

    public static String getSetYear() {
        return (String) clientContext.getAttribute("set_year");
    }
}
