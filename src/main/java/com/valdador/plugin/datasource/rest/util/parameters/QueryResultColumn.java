package com.valdador.plugin.datasource.rest.util.parameters;

/**
 * One column of the rows read from a response: a JSON path, or for XML an XPath whose nodes give
 * the text of their child named childNodeName when that is set.
 */
public class QueryResultColumn {

    private final String id;
    private final String name;
    private final String path;
    private final String type;
    private final String childNodeName;

    /**
     * The path is a JSON path or an XPath depending on the data source's response type.
     * childNodeName is read only for XML, and blank means the node's own text.
     */
    public QueryResultColumn(String id, String name, String path, String type, String childNodeName) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.type = type;
        this.childNodeName = childNodeName;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getChildNodeName() {
        return childNodeName;
    }
}
