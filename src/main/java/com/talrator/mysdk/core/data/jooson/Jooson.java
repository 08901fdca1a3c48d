package com.talrator.mysdk.core.data.jooson;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Jooson Utility class
 */
public class Jooson {

    /**
     * Values of these types are written with toString() instead of being reflected into fields,
     * and only strings are wrapped in quotes.
     */
    private final static List<Class<?>> doNotFollow = new ArrayList<>(Arrays.asList(
            void.class,
            Double.class,
            Float.class,
            Long.class,
            Integer.class,
            Short.class,
            Character.class,
            Byte.class,
            Boolean.class,
            String.class,
            Class.class));

    /**
     * Fields declared with these types are left out when an object is written.
     */
    private final static List<Class<?>> ignoreClasses = new ArrayList<>(Arrays.asList(
            Class.class,
            void.class));
    private final List<String> ignoreFields;

    private Jooson(){
        this.ignoreFields = new ArrayList<>();
    }

    public static Jooson newInstance(){
        return new Jooson();
    }

    /**
     * Builds a map from the top-level object. Numbers and booleans stay as their token text,
     * nested objects become maps, and arrays become lists of token text.
     */
    public Map<Object, Object> fromJson(String jsonStr){
        JsonLexer lexer = JsonLexer.newInstance();
        List<JsonLexer.JsonToken> jsonTokens = lexer.tokenize(jsonStr);

        return parseTokensToMap(jsonTokens);
    }

    /**
     * Replaces the current list; later changes to the caller's list have no effect here.
     */
    public void setIgnoreFields(List<String> ignoreFields){
        this.ignoreFields.clear();
        this.ignoreFields.addAll(ignoreFields);
    }

    /**
     * Simple parser that converts tokens into a map of keys to strings, lists and nested maps.
     * Does not cover all cases.
     */
    private Map<Object, Object> parseTokensToMap(List<JsonLexer.JsonToken> jsonTokens){
        Map<Object, Object> map  = new HashMap<>();
        String key = "";
        int size = jsonTokens.size();
        boolean isValueExpected = false;
        // start from one because the opening { does not need processing
        for (int i = 1; i < size; i++){
            JsonLexer.JsonToken jsonToken = jsonTokens.get(i);
            JsonLexer.JsonTokenType type = jsonToken.getType();
            String data = jsonToken.getData();
            switch (type){
                case STRING:
                    // A string is taken as the key until ":" has been seen, and after that as the
                    // value for the current key.
                    if (isValueExpected) {
                        map.put(key, data);
                    } else{
                        key = data;
                        continue;
                    }
                    break;
                case JSON_SYNTAX:
                    if (data.equals("{")) {
                        // The nested tokens run from this "{" up to its matching "}", which is
                        // excluded. The recursive call then skips the leading "{". For { "a" : {
                        // "b" : "c" } }, the inner call gets { "b" : "c".
                        int j = indexOfClosing(jsonTokens, i, "{", "}");
                        // parse object to map
                        map.put(key, parseTokensToMap(jsonTokens.subList(i, j)));
                        isValueExpected = false;
                        // The loop's i++ then moves past the closing "}".
                        i = j;
                    } else if (data.equals(":")) {
                        isValueExpected = true;
                    } else if (data.equals("[")){
                        List<Object> list = new ArrayList<>();
                        int j = indexOfClosing(jsonTokens, i, "[", "]");
                        for (int k = i; k < j; k++){
                            // Only non-syntax tokens are kept, so commas and nested brackets are
                            // dropped: ["x", [2]] gives the list ["x", "2"].
                            if (jsonTokens.get(k).getType() != JsonLexer.JsonTokenType.JSON_SYNTAX)
                                list.add(jsonTokens.get(k).getData());
                        }
                        map.put(key, list);
                        isValueExpected = false;
                        i = j;
                    }

                    // Syntax tokens skip the reset below, so a "," does not change
                    // isValueExpected; the "{" and "[" branches reset it themselves.
                    continue;
                case NUMBER_INT:
                case NUMBER_LONG:
                case NUMBER_DOUBLE:
                case BOOLEAN:
                    // Scalars outside a value position are ignored.
                    if (isValueExpected) {
                        map.put(key, data);
                        break;
                    }
                    continue;
                case NULL:
                    // A null value is stored as null for its key.
                    if (isValueExpected) {
                        map.put(key, null);
                        break;
                    }
                    continue;
                default:
                    continue;
            }
            // A value has been stored, so the next string is a key again
            isValueExpected = false;
        }

        return map;
    }

    public <T> T fromJson(String path, Type t){
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Null input returns Java null, not the text "null". Strings are put inside quotes with quotes,
     * backslashes and control characters escaped, and enums are written by name without quotes.
     */
    public String toJson(Object t) throws IllegalAccessException {
        if (t == null)
            return null;

        Class<?> klass = t.getClass();
        if (klass.isPrimitive() || doNotFollow.contains(klass)){
            return t instanceof String ?
                    String.format("\"%s\"", escape(t.toString())) :
                    t.toString();
        } else if (klass.isArray()){
            // array
            StringBuilder buffer = new StringBuilder();
            buffer.append("[");
            int ln = Array.getLength(t);
            for (int i = 0; i < ln; i++){
                buffer.append(toJson(Array.get(t, i)));
                if (i < ln - 1)
                    buffer.append(",");
            }
            return buffer.append("]").toString();
        } else if (t instanceof Collection<?>){
            Collection<?> collection = (Collection<?>)t;
            // Collections are written as arrays in iteration order.
            return toJson(collection.toArray());
        } else if (t instanceof Map){
            Map<?, ?> map = (Map<?, ?>)t;
            // object
            StringBuilder buffer = new StringBuilder();
            buffer.append("{");
            Set<?> keys = map.keySet();
            Iterator<?> keysIterator = keys.iterator();
            while(keysIterator.hasNext()){
                Object key = keysIterator.next();
                Object val = map.get(key);
                // Keys are written with toString() inside quotes, escaped, whatever their type.
                buffer.append(String.format("\"%s\":%s",
                        escape(key.toString()),
                        toJson(val)));
                if (keysIterator.hasNext())
                    buffer.append(",");
            }
            return buffer.append("}").toString();
        } else if (klass.isEnum()){
            return t.toString();
        } else {
            // class
            List<Field> fields = getAllFields(klass);
            List<String> jsonPairs = new ArrayList<>();
            for (Field f : fields){
                // Static fields belong to the class, not to the object written.
                if (f.isSynthetic() || Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Ignore.class))
                    continue;
                if (ignoreFields.contains(f.getName()))
                    continue;
                if (ignoreClasses.contains(f.getType()))
                    continue;
                String key = f.isAnnotationPresent(JsonElement.class) ? f.getAnnotation(JsonElement.class).key() : f.getName();
                // Needed to read private and protected fields.
                f.setAccessible(true);
                Object obj =  f.get(t);

                if (obj == null)
                    jsonPairs.add(String.format("\"%s\":%s", key, "null"));
                else {
                    jsonPairs.add(String.format("\"%s\":%s", key, toJson(obj)));
                }
            }
            StringBuilder buffer = new StringBuilder();
            buffer.append("{");
            Iterator<String> keysIterator = jsonPairs.iterator();
            while(keysIterator.hasNext()){
                String val = keysIterator.next();
                buffer.append(val);
                if (keysIterator.hasNext())
                    buffer.append(",");
            }
            return buffer.append("}").toString();
        }
    }

    // index of the bracket that closes the one at start, counting nested pairs; the list's size
    // when it is not closed
    private static int indexOfClosing(List<JsonLexer.JsonToken> tokens, int start, String open, String close){
        int depth = 0;
        for (int j = start; j < tokens.size(); j++){
            JsonLexer.JsonToken token = tokens.get(j);
            if (token.getType() != JsonLexer.JsonTokenType.JSON_SYNTAX)
                continue;
            if (token.getData().equals(open))
                depth++;
            else if (token.getData().equals(close) && --depth == 0)
                return j;
        }
        return tokens.size();
    }

    // escapes a string for a JSON string literal; JsonLexer.lexString reads the escapes back
    private static String escape(String str){
        StringBuilder builder = new StringBuilder();
        for (char ch : str.toCharArray()){
            if (ch == '"' || ch == '\\')
                builder.append('\\').append(ch);
            else if (ch < 0x20)
                builder.append(String.format("\\u%04x", (int) ch));
            else
                builder.append(ch);
        }
        return builder.toString();
    }

    // get fields including superclasses
    private List<Field> getAllFields(Class<?> klass){
        // The subclass's fields come first, then each superclass's in turn.
        ArrayList<Field> result = new ArrayList<Field>();
        while(klass != null){
            Collections.addAll(result, klass.getDeclaredFields());
            klass = klass.getSuperclass();
        }
        return result;
    }


    private static class JSONValue{

        private final Type type;
        private final Object value;

        public JSONValue(Type type, Object val){
            this.type = type;
            this.value = val;
        }

        public Type getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

    }

}
