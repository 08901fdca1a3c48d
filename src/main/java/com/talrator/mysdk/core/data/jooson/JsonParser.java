/*
 * Defines the node type for parsed JSON. A JsonElement holds either a list of child elements,
 * typed ARRAY, or a single lexer token, typed OBJECT, and the field it does not use is null.
 * JsonParser itself only offers a factory method.
 */
package com.talrator.mysdk.core.data.jooson;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {

    private JsonParser(){

    }

    public static JsonParser newInstance(){
        return new JsonParser();
    }

    public static class JsonElement{

        public enum Type{
            OBJECT,
            ARRAY;
        }

        private final List<JsonElement> jsonArray;
        private final JsonLexer.JsonToken data;
        private final Type type;

        /**
         * The list is copied, so later changes to the caller's list do not reach this element.
         */
        public JsonElement(List<JsonElement> jsonArray){
            this.jsonArray = new ArrayList<>(jsonArray);
            this.data = null;
            this.type = Type.ARRAY;
        }

        public JsonElement(JsonLexer.JsonToken data){
            this.data = data;
            this.jsonArray = null;
            this.type = Type.OBJECT;
        }

        public List<JsonElement> getJsonArray() {
            return jsonArray;
        }

        public JsonLexer.JsonToken getData() {
            return data;
        }

        public Type getType() {
            return type;
        }

    }

}
