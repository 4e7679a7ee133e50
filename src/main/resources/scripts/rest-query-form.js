/*
 * Configuration form of the REST query data source: one field per parameter that
 * RestQueryDataSourceComponent.definition() declares, written under the parameter's id.
 * Array parameters take one value per line.
 */
var restQueryForm = (function () {
    var FIELDS = [
        {id: "authorization", type: "string"},
        {id: "customHeadersKeys", type: "array", optional: true},
        {id: "customHeadersValues", type: "array", optional: true},
        {id: "httpMethod", type: "string"},
        {id: "contentType", type: "string"},
        {id: "responseContentType", type: "string"},
        {id: "schema", type: "string"},
        {id: "url", type: "string"},
        {id: "queryParametersId", type: "array"},
        {id: "queryParametersName", type: "array"},
        {id: "queryParametersType", type: "array"},
        {id: "queryParametersArrayElement", type: "array", optional: true},
        {id: "queryResultColumnsId", type: "array"},
        {id: "queryResultColumnsName", type: "array"},
        {id: "queryResultColumnsPath", type: "array"},
        {id: "queryResultColumnsType", type: "array", optional: true},
        {id: "queryResultColumnsChildNodeName", type: "array", optional: true},
        {id: "splitCharacter", type: "string"},
        {id: "connectionTimeout", type: "integer"}
    ];

    function render(container, saved) {
        saved = saved || {};
        FIELDS.forEach(function (field) {
            var label = document.createElement("label");
            var input = document.createElement(field.type === "array" ? "textarea" : "input");
            var value = saved[field.id];
            label.textContent = field.id + " ";
            input.name = field.id;
            if (value !== undefined && value !== null) {
                input.value = field.type === "array" ? value.join("\n") : String(value);
            }
            label.appendChild(input);
            container.appendChild(label);
            container.appendChild(document.createElement("br"));
        });
    }

    /*
     * An empty field is left out, so the platform fills in its default or refuses a missing
     * required one; an empty required array is kept as a list with no values.
     */
    function read(container) {
        var values = {};
        FIELDS.forEach(function (field) {
            var text = container.querySelector("[name='" + field.id + "']").value;
            if (field.type === "array") {
                if (text !== "" || !field.optional) {
                    values[field.id] = text === "" ? [] : text.split("\n");
                }
            } else if (text !== "") {
                values[field.id] = field.type === "integer" ? parseInt(text, 10) : text;
            }
        });
        return values;
    }

    return {render: render, read: read};
})();
