/*
 * Hibernate-backed implementation of AuthorizationDao, registered as the Spring bean
 * authorizationDao. It adds nothing of its own and inherits every operation from
 * HibernateEditableDao.
 */
package com.valdador.plugin.datasource.rest.component.auth.dao;

import com.valdador.plugin.datasource.rest.component.auth.domain.AuthorizationConfiguration;
import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository("authorizationDao")
public class AuthorizationDaoImpl extends HibernateEditableDao<AuthorizationConfiguration, String> implements AuthorizationDao {
}
