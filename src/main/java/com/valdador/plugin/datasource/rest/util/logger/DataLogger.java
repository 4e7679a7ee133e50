/*
 * Writes a block of data at debug level between start and end banner lines labelled with the data
 * type.
 */
package com.valdador.plugin.datasource.rest.util.logger;

import org.slf4j.Logger;

public class DataLogger {
    public static void log(Logger log, String dataType, String data) {
        log.debug("======================= REST DATASOURCE " + dataType + " START =======================");
        log.debug(data);
        log.debug("======================== REST DATASOURCE " + dataType + " END ========================");
    }
}
