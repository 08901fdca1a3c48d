/*
 * Turns JSON text into a flat list of typed tokens. tokenize repeatedly strips leading whitespace
 * and offers the rest of the text to lexString, lexChar, lexNumber, lexBoolean and lexNull, in
 * that order. Each returns a LexResult whose value is null when it does not match and whose
 * remaining text is where the next round starts. Token data is kept as text, so numbers, booleans
 * and null become strings such as 42, true and null, and the token type records what they were.
 */
package com.talrator.mysdk.core.data.jooson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public class JsonLexer {


    private JsonLexer(){}

    public static JsonLexer newInstance(){
        return new JsonLexer();
    }

    /**
     * Each round consumes one whitespace char or one token from the front of the text, so tokens
     * come out in text order. For {"a": -1} the tokens are {, STRING a, :, NUMBER_INT -1 and }.
     * Empty input gives an empty list.
     */
    List<JsonToken> tokenize(String jsonStr){
        String jsonString = jsonStr;
        List<JsonToken> tokens = new ArrayList<>();
        while (jsonString.length() > 0){
            if (Character.isWhitespace(jsonString.charAt(0))){
                jsonString = jsonString.substring(1);
                continue;
            }
            // Strings are tried first, so brackets, colons and digits inside quotes stay part of
            // the string.
            LexResult<String> resultStr = lexString(jsonString);
            if (resultStr.getJsonObject() != null){
                jsonString = resultStr.getRemaining();
                tokens.add(new JsonToken(JsonTokenType.STRING, resultStr.getJsonObject()));
                continue;
            }
            // lexChar comes before lexNumber; a '-' is not a syntax char, so negative numbers
            // still reach lexNumber.
            LexResult<Character> resultChar = lexChar(jsonString);
            if (resultChar.getJsonObject() != null){
                jsonString = resultChar.getRemaining();
                tokens.add(new JsonToken(JsonTokenType.JSON_SYNTAX, resultChar.getJsonObject().toString()));
                continue;
            }
            LexResult<? extends Number> resultNumber = lexNumber(jsonString);
            if (resultNumber.getJsonObject() != null){
                jsonString = resultNumber.getRemaining();
                // lexNumber only returns Integer, Long or Double values, so one of the NUMBER
                // types replaces this starting value.
                JsonTokenType type = JsonTokenType.NULL;
                if (resultNumber.getJsonObject() instanceof Integer)
                    type = JsonTokenType.NUMBER_INT;
                else if (resultNumber.getJsonObject() instanceof Double)
                    type = JsonTokenType.NUMBER_DOUBLE;
                else if (resultNumber.getJsonObject() instanceof Long)
                    type = JsonTokenType.NUMBER_LONG;
                tokens.add(new JsonToken(type, resultNumber.getJsonObject().toString()));
                continue;
            }
            // Booleans and null are only tried after numbers, and only as prefixes, so nullx is
            // read as null followed by x, which then matches no lexer.
            LexResult<Boolean> resultBoolean = lexBoolean(jsonString);
            if (resultBoolean.getJsonObject() != null){
                jsonString = resultBoolean.getRemaining();
                tokens.add(new JsonToken(JsonTokenType.BOOLEAN, resultBoolean.getJsonObject().toString()));
                continue;
            }
            LexResult<NullObject> resultNull = lexNull(jsonString);
            if (resultNull.getJsonObject() != null){
                jsonString = resultNull.getRemaining();
                tokens.add(new JsonToken(JsonTokenType.NULL, resultNull.getJsonObject().toString()));
                continue;
            }
            // No lexer accepts the text here, e.g. an unterminated string or an unknown word.
            throw new IllegalArgumentException("Unexpected JSON at: " + jsonString);
        }
        return tokens;
    }

    /**
     * Tries to parse string value as json string
     * if success - returns parsed string, otherwise - null object;
     */
    public LexResult<String> lexString(String jsonStr){
        String string = null;
        String stringRemainder = jsonStr;
        // Accepts single or double quotes, and only the same quote closes the string. A backslash
        // is dropped: \n, \r, \t, \b, \f and a u with four hex digits are decoded, and any other
        // next character is kept as is, so \" gives " and \\ gives \. If there is no closing quote,
        // the string stays null and the input is returned unchanged.
        if (jsonStr != null && !jsonStr.isEmpty()){
            // A first char other than a quote leaves the value null, so tokenize moves on to the
            // next lexer.
            char strQuote = jsonStr.charAt(0);
            if (strQuote == '"' || strQuote == '\'') {
                StringBuilder builder = new StringBuilder();
                int jsonStrLength = jsonStr.length();
                boolean isEscapeNext = false;
                for (int i = 1; i < jsonStrLength; i++) {
                    final char ch = jsonStr.charAt(i);
                    // if char is escape symbol
                    if (ch == '\\' && !isEscapeNext)
                        isEscapeNext = true;
                        // if str is not escaped
                    else if (!isEscapeNext && ch == strQuote) {
                        // if closing quote is encountered - break
                        string = builder.toString();
                        // The remainder starts right after the closing quote, so for "ab":1 the
                        // value is ab and the remaining text is :1.
                        stringRemainder = jsonStr.substring(i+1);
                        break;
                    } else if (isEscapeNext && ch == 'u' && i + 4 < jsonStrLength) {
                        builder.append((char) Integer.parseInt(jsonStr.substring(i + 1, i + 5), 16));
                        i += 4;
                        isEscapeNext = false;
                    } else {
                        // otherwise add char to string
                        int escaped = isEscapeNext ? "nrtbf".indexOf(ch) : -1;
                        builder.append(escaped >= 0 ? "\n\r\t\b\f".charAt(escaped) : ch);
                        isEscapeNext = false;
                    }
                }
            }
        }
        // String.class is passed even without a match; callers check getJsonObject for null
        // instead.
        return new LexResult<>(string, stringRemainder, String.class);
    }

    /**
     * Only the first four or five chars are compared, so true, gives true with remaining text ,
     * and input shorter than four chars never matches.
     */
    public LexResult<Boolean> lexBoolean(String jsonStr){
        boolean matches = jsonStr.length() >= 4;
        Boolean value = null;
        String remainder = jsonStr;
        if (matches){
            if (jsonStr.substring(0, 4).equals("true")){
                value = true;
                remainder = jsonStr.substring(4);
            }else if(jsonStr.startsWith("false")){
                value = false;
                remainder = jsonStr.substring(5);
            }
        }
        return new LexResult<>(value, remainder, value != null ? Boolean.class : null);
    }

    /**
     * Checks for json syntax chars [":",",","{","}","[","]"]
     */
    public LexResult<Character> lexChar(String jsonStr){
        Character value = null;
        String remainder = jsonStr;
        if (jsonStr.length() > 0){
            char ch = jsonStr.charAt(0);
            // Any other first char, such as a quote or a digit, or empty input leaves the value
            // null and the input unchanged.
            switch (ch){
                case ':':
                case ',':
                case '{':
                case '}':
                case '[':
                case ']':
                    value = ch;
                    remainder = jsonStr.substring(1);
            }
        }
        return new LexResult<>(value, remainder, value != null ? Character.class : null);
    }

    /**
     * Matches the four chars null at the start and returns a NullObject, whose toString gives the
     * token data null.
     */
    public LexResult<NullObject> lexNull(String jsonStr){
        return jsonStr.length() >= 4 && jsonStr.substring(0, 4).equals("null") ?
                new LexResult<>(new NullObject(), jsonStr.substring(4), NullObject.class) :
                new LexResult<>(null, jsonStr, null);
    }

    /**
     * Parses a leading int, long or double from the string; exponent notation yields an int or long.
     */
    public LexResult<? extends Number> lexNumber(String jsonStr){
        Number number = null;
        String remainder = jsonStr;
        try {
            // Null or empty text is reported as no match rather than thrown.
            if (jsonStr == null || jsonStr.isEmpty())
                return new LexResult<>(number, remainder, null);

            boolean startsWithDash = jsonStr.charAt(0) == '-';
            // A number starts with a digit, or with '-' and at least one more char. +1 and a lone
            // '-' are not numbers here, and -x reaches Long.parseLong as "-" and fails.
            if (
                    (!startsWithDash && Character.isDigit(jsonStr.charAt(0)))
                    ||
                    (startsWithDash && jsonStr.length() > 1))
            {

                boolean isDouble = false;
                boolean isIntPow = false;
                StringBuilder builder = new StringBuilder();
                if (startsWithDash)
                    builder.append('-');

                int jsonStrLength = jsonStr.length();

                // The loop collects digits, one dot, one exponent and signs; the first other char
                // ends the number without error, as the } in 12} does.
                for (int i = startsWithDash ? 1 : 0; i < jsonStrLength; i++) {
                    final char ch = jsonStr.charAt(i);
                    if (Character.isDigit(ch))
                        builder.append(ch);
                    else if (ch == '.'){
                        if (isDouble)
                            // a second dot is not allowed
                            throw new NumberFormatException();
                        // A dot must be followed by a digit, so 1.x and a trailing 1. are
                        // rejected.
                        if (i == jsonStrLength-1 || !Character.isDigit(jsonStr.charAt(i + 1))){
                            // dot is the last char or is not followed by a digit
                            throw new NumberFormatException();
                        }
                        isDouble = true;
                        builder.append(ch);
                    } else if (ch == 'e' || ch == 'E'){
                        // previous char is a digit
                        if (!Character.isDigit(jsonStr.charAt(i-1)))
                            throw new NumberFormatException();
                        // a second exponent is not allowed
                        if (isIntPow)
                            throw new NumberFormatException();
                        // last char is 'e' or 'E'
                        if (i == jsonStrLength-1)
                            throw new NumberFormatException();
                        builder.append(ch);
                        isIntPow = true;
                    } else if (ch == '+' || ch == '-'){
                        // a sign is only allowed after an exponent
                        if (!isIntPow)
                            if ( jsonStr.charAt(i -1) != 'e' || jsonStr.charAt(i -1) != 'E' )
                                throw new NumberFormatException();
                        if (i == jsonStrLength-1 || !Character.isDigit(jsonStr.charAt(i + 1))){
                            // sign is the last char or is not followed by a digit
                            throw new NumberFormatException();
                        }
                        builder.append(ch);
                    } else {
                        // unknown char
                        break;
                    }
                }

                // The builder holds exactly the consumed chars, including the leading '-', so its
                // length marks where the rest starts: -42, leaves ,.
                remainder = jsonStr.substring(builder.length());

                String numberStr = builder.toString();
                // Exponent forms are evaluated as a double and cut to a long, even when a dot is
                // present. 1.5e2 gives 150 and 1.5e-1 gives 0, both as Integer, while 1e10 is
                // beyond the int range and stays a Long.
                if (isIntPow) {
                    Long longInt = Double.valueOf(numberStr).longValue();
                    if (longInt >= Integer.MIN_VALUE && longInt <= Integer.MAX_VALUE) {
                        return new LexResult<>(longInt.intValue(), remainder, Integer.class);
                    } else
                        return new LexResult<>(longInt, remainder, Long.class);
                } else if (isDouble){
                    Double doubleValue = Double.valueOf(numberStr);
                    return new LexResult<>(doubleValue, remainder, Double.class);
                } else {
                    // Plain digits that do not fit in an int are read as a long, so
                    // "12345678901" gives a Long.
                    Long longValue = Long.parseLong(numberStr);
                    if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE)
                        return new LexResult<>(longValue.intValue(), remainder, Integer.class);
                    return new LexResult<>(longValue, remainder, Long.class);
                }
            }
        } catch (NumberFormatException e){
            // Malformed numbers, and plain digits too long for a long, end here. The trace is
            // printed and a null value is returned, so tokenize tries the remaining lexers.
            e.printStackTrace();
        }
        return new LexResult<>(number, remainder, null);
    }

    private List<Object> separate(String jsonString){
        List<Object> list = new ArrayList<>();
        for (char ch : jsonString.toCharArray()){
            switch (ch){
                case '{':
                case '}':
                case '[':
                case ']':
                case ',':
                    list.add(ch);
                    break;
            }
        }
        return null;
    }

    /**
     * Removes all non-quoted whitespace characters from json string.
     *
     * @param jsonString string to remove whitespace characters from
     * @return string without whitespace characters
     */
    private String removeNonQuotedWhitespace(String jsonString){
        char[] chars = jsonString.toCharArray();
        String jsonStringNoWhiteSpace = "";
        boolean isInQuote = false;
        char strQuote = '"';
        for (char ch : chars){
            // A quote that matches the one that opened the current run closes it; any other quote
            // char opens a run and becomes the one to match. Quote chars are copied either way.
            if (ch == '"' || ch == '\'') {
                if (isInQuote && strQuote == ch){
                    // ending quote
                    isInQuote = false;
                }else{
                    // quote is found while previous isInQuote is false consider it opening quote
                    isInQuote = true;
                    strQuote = ch;
                }
            }else if (!isInQuote && Character.isWhitespace(ch))
                continue;
            jsonStringNoWhiteSpace += ch;
        }
        return jsonStringNoWhiteSpace;
    }

    /**
     * Walks the string by index; next past the end throws NoSuchElementException and remove is not
     * supported.
     */
    private static Iterator<Character> stringIterator(final String string) {
        Objects.requireNonNull(string);
        return new Iterator<Character>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return this.index < string.length();
            }

            @Override
            public Character next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                } else {
                    return string.charAt(this.index++);
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * A lexed token: its type and its text, which for numbers, booleans and null is the printed
     * value, so toString gives for example (NUMBER_INT 42).
     */
    public static class JsonToken{

        private final JsonTokenType type;
        private final String data;

        public JsonToken(JsonTokenType type, String data){
            this.type = type;
            this.data = data;
        }

        public JsonTokenType getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        @Override
        public String toString(){
            return String.format("(%s %s)", type.name(), data);
        }

    }

    /**
     * Holds a lexed string and the text left after it; only code inside JsonLexer can call its
     * private constructor.
     */
    public static class LexResultString{

        private final String jsonObject;
        private final String remaining;

        private LexResultString(String jsonObject, String remainder){
            this.jsonObject = jsonObject;
            this.remaining = remainder;
        }

        public String getJsonObject() {
            return jsonObject;
        }

        public String getRemaining() {
            return remaining;
        }

    }

    /**
     * Outcome of one lex attempt: the value read, or null when the text did not match, and the
     * text to continue from. type is the value's class; every lexer except lexString sets it to
     * null on no match.
     */
    public static class LexResult<T>{

        private final T jsonObject;
        private final String remaining;
        private final Class<T> type;

        private LexResult(T jsonObject, String remaining, Class<T> type){
            this.jsonObject = jsonObject;
            this.remaining = remaining;
            this.type = type;
        }

        public T getJsonObject() {
            return jsonObject;
        }

        public String getRemaining() {
            return remaining;
        }

        public Class<T> getType() {
            return type;
        }

    }

    /**
     * Same shape as LexResult, limited to Number values, again with a constructor only JsonLexer
     * code can call.
     */
    public static class LexResultNumber<T extends Number>{

        private final T jsonObject;
        private final String remaining;
        private final Class<T> type;

        private LexResultNumber(T jsonObject, String remaining, Class<T> type){
            this.jsonObject = jsonObject;
            this.remaining = remaining;
            this.type = type;
        }

        public T getJsonObject() {
            return jsonObject;
        }

        public String getRemaining() {
            return remaining;
        }

        public Class<T> getType() {
            return type;
        }

    }

    /**
     * NULL tags the null literal and is also the starting type tokenize gives a number before its
     * class is checked.
     */
    public enum JsonTokenType{
        NULL,
        NUMBER_INT,
        NUMBER_LONG,
        NUMBER_DOUBLE,
        STRING,
        BOOLEAN,
        JSON_SYNTAX
    }

    /**
     * lexNull returns this marker because a null value in LexResult already means no match; it
     * prints as null.
     */
    public final static class NullObject{
        @Override
        public String toString(){
            return "null";
        }
    }

}
