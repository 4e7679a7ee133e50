/*
 * Exposes authorization configurations over HTTP under the authorizations path. A GET lists them
 * with paging, sorting and an optional query. A POST to the root creates one, a POST to an id
 * updates it, and a DELETE removes it. Every handler runs in a transaction and hands the work to
 * AuthorizationService. The three write handlers answer with a RestResult carrying a translated
 * message. Create and update catch any exception, log it and return a failed result instead of
 * letting the exception reach the caller.
 */
package com.valdador.plugin.datasource.rest.component.auth.controller;

import com.valdador.plugin.datasource.rest.component.auth.dto.AuthorizationConfigurationDto;
import com.valdador.plugin.datasource.rest.component.auth.service.AuthorizationService;
import com.valdador.plugin.datasource.rest.util.dto.SortDto;
import com.valdador.plugin.datasource.rest.util.translator.TranslatorWrapper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.web.support.ajax.RestResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("authorizations")
public class AuthorizationController {

    private static final Logger log = LoggerFactory.getLogger(AuthorizationController.class);

    @Autowired
    private AuthorizationService authorizationService;
    @Autowired
    private TranslatorWrapper translator;

    @Transactional
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CountedResult<AuthorizationConfigurationDto> getAuthorizations(@RequestParam(required = false) String query,
                                                                   @RequestParam(required = false) Integer start, @RequestParam(required = false) Integer limit,
                                                                   SortDto sort) {
        // Start and limit are optional and may be null; they are passed through unchanged. The
        // sorter comes from a SortDto that Spring binds from the remaining request parameters.
        return authorizationService.getAuthorizations(query, sort.getSorter(), start, limit);
    }

    @Transactional
    @RequestMapping(method = RequestMethod.POST)
    public
    @ResponseBody
    RestResult createAuthorization(@RequestBody(required = true) AuthorizationConfigurationDto authorization)
            throws Exception {
        log.debug("Creating authorization: " + authorization);
        // Any exception from the save, whatever its cause, yields a false result with the exists
        // message naming the id taken from the request body.
        try {
            authorizationService.saveAuthorization(authorization);
            return new RestResult(true, translator.getMessage("restDatasource.authorizationCreated"));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new RestResult(false, translator.getMessage("restDatasource.authorizationExists", authorization.getId()));
        }
    }

    @Transactional
    @RequestMapping(value = "{authorizationId}", method = RequestMethod.POST)
    public
    @ResponseBody
    RestResult modifyAuthorization(@PathVariable String authorizationId,
                                   @RequestBody(required = true) AuthorizationConfigurationDto modifiedAuthorization) throws Exception {
        log.debug("Updating authorization: " + authorizationId + " | " + modifiedAuthorization);
        try {
            // The path names the record to modify, whatever id the body holds.
            authorizationService.updateAuthorization(new AuthorizationConfigurationDto(authorizationId, modifiedAuthorization.getName(),
                    modifiedAuthorization.getDescription(), modifiedAuthorization.getAuthorizationType(), modifiedAuthorization.getAuthorizationConfig()));
            return new RestResult(true, translator.getMessage("restDatasource.authorizationModified"));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The failure message names the id from the path, which is the id the update used.
            return new RestResult(false, translator.getMessage("restDatasource.authorizationNotExists", authorizationId));
        }
    }

    @Transactional
    @RequestMapping(value = "{authorizationId}", method = RequestMethod.DELETE)
    public
    @ResponseBody
    RestResult deleteAuthorization(@PathVariable String authorizationId) {
        log.debug("Deleting authorization: " + authorizationId);
        // Nothing is caught here, so an exception from the service leaves the handler, and a
        // success result is returned only when the delete call completes.
        authorizationService.deleteAuthorization(authorizationId);
        return new RestResult(true, translator.getMessage("restDatasource.authorizationDeleted"));
    }

}
