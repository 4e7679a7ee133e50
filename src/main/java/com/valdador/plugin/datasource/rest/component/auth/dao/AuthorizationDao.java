/*
 * Data-access contract for AuthorizationConfiguration entities keyed by String id, with every
 * operation inherited from EditableDao.
 */
package com.valdador.plugin.datasource.rest.component.auth.dao;

import com.valdador.plugin.datasource.rest.component.auth.domain.AuthorizationConfiguration;
import com.valdador.pwfl.support.EditableDao;

public interface AuthorizationDao extends EditableDao<AuthorizationConfiguration, String> {
}
