/*
 * Round-trips text through Jooson, each test under a 10-second timeout. Player shows the
 * annotations the writer follows: secret is skipped by @Ignore and level is written under the key
 * player_level. The reading checks show that scalars come back as strings, nested objects as maps,
 * and a list of lists flattened. The refusal test expects IllegalArgumentException for an unclosed
 * string and for a bare word.
 */
package com.talrator.mysdk.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.talrator.mysdk.core.data.jooson.Ignore;
import com.talrator.mysdk.core.data.jooson.Jooson;
import com.talrator.mysdk.core.data.jooson.JsonElement;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

/**
 * Jooson writing objects and reading JSON text (plain JUnit, so that a timeout ends a lexer that
 * does not move on).
 */
public class JoosonTest {

    static class Player {
        /**
         * Static, and absent from the expected output below, so the writer leaves static fields
         * out.
         */
        static final Player DEFAULT = new Player();
        String name = "li";
        @Ignore
        String secret = "x";
        @JsonElement(key = "player_level")
        int level = 3;
    }

    @Test(timeout = 10000)
    public void joosonWritesAnObjectAndReadsNestedJson() throws Exception {
        assertEquals("{\"name\":\"li\",\"player_level\":3}", Jooson.newInstance().toJson(new Player()));

        // The Java literal gives c\\d in the JSON text, which reads back as c, one backslash, d.
        Map<Object, Object> map = Jooson.newInstance().fromJson(
                "{\"none\":null,\"a\":{\"b\":\"c\\\\d\"},\"list\":[1,\"x\"],\"ok\":true}");
        assertEquals("c\\d", ((Map<?, ?>) map.get("a")).get("b"));
        assertEquals(Arrays.asList("1", "x"), map.get("list"));
        // Booleans and numbers come back as strings: true as "true", 1 as "1".
        assertEquals("true", map.get("ok"));
        assertTrue(map.containsKey("none"));
        assertNull(map.get("none"));

        // Keys of nested objects stay in their map: e is only under a, not at the top;
        // 12345678901, beyond int range, reads back as its digit string, and [[1],[2]] reads as
        // one flat list.
        map = Jooson.newInstance().fromJson("{\"a\":{\"b\":{\"c\":1},\"e\":\"f\"},\"id\":12345678901,\"g\":[[1],[2]],\"h\":\"i\"}");
        assertEquals("f", ((Map<?, ?>) map.get("a")).get("e"));
        assertFalse(map.containsKey("e"));
        assertEquals("12345678901", map.get("id"));
        assertEquals(Arrays.asList("1", "2"), map.get("g"));
        assertEquals("i", map.get("h"));

        // Quotes, a backslash and a newline: toJson must escape each one so that org.json and
        // Jooson both read the same text back.
        String text = "say \"hi\" to C:\\\nbye";
        String json = "{\"s\":" + Jooson.newInstance().toJson(text) + "}";
        assertEquals(text, new JSONObject(json).getString("s"));
        assertEquals(text, Jooson.newInstance().fromJson(json).get("s"));
    }

    @Test(timeout = 10000)
    public void joosonRefusesTextItCannotRead() {
        assertThrows(IllegalArgumentException.class, () -> Jooson.newInstance().fromJson("{\"a\":\"open"));
        assertThrows(IllegalArgumentException.class, () -> Jooson.newInstance().fromJson("{\"a\":yes}"));
    }
}
