// Stand-in for the workflow platform, which can't be had here: its endpoint that reads a data source.
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("datasources")
public class DataSourceController {

    private static final Logger log = LoggerFactory.getLogger(DataSourceController.class);

    @Autowired
    private DataSourceRegistry registry;

    /**
     * Answers the counted rows, or a failed RestResult with the error's message.
     */
    @RequestMapping(value = "{id}/read", method = RequestMethod.POST)
    public Object read(@PathVariable String id, @RequestBody ReadRequest request) {
        try {
            Sorter sorter = request.sort == null ? null : new Sorter(request.sort, request.dir);
            return registry.instance(id, request.parameters)
                    .read(request.values, request.filters, Pagination.create(sorter, request.start, request.limit));
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return new RestResult(false, e.getMessage());
        }
    }

    /**
     * The saved configuration by parameter id, and what one read asks for.
     */
    public static class ReadRequest {
        public Map<String, Object> parameters = Map.of();
        public Map<String, String> values = Map.of();
        public Map<String, String> filters = Map.of();
        public String sort;
        public SortDirection dir = SortDirection.ASC;
        public Integer start;
        public Integer limit;
    }
}
