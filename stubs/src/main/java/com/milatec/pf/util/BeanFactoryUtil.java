/*
 * Stand-in for the host platform (com.milatec.pf): one Spring factory per conf file, cached, each a child of the
 * platform context (com/milatec/pf/util/pfconf.xml) that holds the shared DataSource of the budget database.
 */
package com.milatec.pf.util;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class BeanFactoryUtil {
    private static ApplicationContext platform;
    private static Map factories = new HashMap();

    private static synchronized ApplicationContext getPlatform() {
        if (platform == null)
            platform = new ClassPathXmlApplicationContext("com/milatec/pf/util/pfconf.xml");
        return platform;
    }

    public static synchronized BeanFactory getBeanFactory(String confPath) {
        BeanFactory factory = (BeanFactory) factories.get(confPath);
        if (factory == null) {
            factory = new ClassPathXmlApplicationContext(new String[] {confPath}, getPlatform());
            factories.put(confPath, factory);
        }
        return factory;
    }

    public static BeanFactory getSpringBeanFactory(String confPath) {
        return getBeanFactory(confPath);
    }

    public static JdbcTemplate getJdbcTemplate() {
        return (JdbcTemplate) getPlatform().getBean("jdbcTemplate");
    }
}
