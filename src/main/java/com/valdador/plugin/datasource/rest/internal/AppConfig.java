/*
 * Spring configuration that turns on annotation-driven transactions and registers three beans: a
 * multipart resolver for uploaded form data, a Hibernate session factory, and a transaction
 * manager bound to that same factory.
 */
package com.valdador.plugin.datasource.rest.internal;

import com.valdador.pwfl.persistence.support.hibernate.SystemBaseSessionFactoryBean;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Configuration
@EnableTransactionManagement
public class AppConfig {
	
    @Bean
    public MultipartResolver multipartResolver() {
         return new CommonsMultipartResolver();
    }
	
	@Bean
    public LocalSessionFactoryBean sessionFactory() {
        SystemBaseSessionFactoryBean sessionFactoryBean = new SystemBaseSessionFactoryBean();
        // Only classes under this package are scanned for entity mappings, so an entity placed
        // outside it is not mapped.
        sessionFactoryBean.setPackagesToScan(new String[]{"com.valdador.plugin.datasource.rest"});

        return sessionFactoryBean;
    }

    @Bean
    public PlatformTransactionManager transactionManager() {
        // Inside a @Configuration class, this call returns the container's singleton factory bean
        // rather than a new one, and getObject() yields the SessionFactory that bean built.
        return new HibernateTransactionManager(sessionFactory().getObject());
    }
}
