// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.persistence.support.hibernate;

import java.util.Properties;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.dialect.H2Dialect;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;

/**
 * Supplies the platform's connection settings: here an in-memory H2 database, kept for the life
 * of the JVM, whose tables are made from the mapped entities.
 */
public class SystemBaseSessionFactoryBean extends LocalSessionFactoryBean {

    public SystemBaseSessionFactoryBean() {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:pwfl;DB_CLOSE_DELAY=-1");
        dataSource.setUser("sa");
        setDataSource(dataSource);

        Properties properties = new Properties();
        properties.setProperty("hibernate.dialect", H2Dialect.class.getName());
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        setHibernateProperties(properties);
    }
}
