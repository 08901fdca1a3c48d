/*
 * Holds key/value entries read from INI-style text, each tagged with the section it appeared
 * under. fromFile reads a file line by line and stores each entry through an Editor. edit()
 * returns an Editor that works on a copy of this IniFile, so changes show only in the IniFile that
 * apply() returns. Entries live both in an ordered list and in a map by key, and Editor.put and
 * remove change both.
 */
package com.talrator.mysdk.core.data.ini;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IniFile {

    /**
     * items keeps every entry in insertion order, duplicates included; itemsByKey keeps only the
     * latest entry for each key, across all sections.
     */
    private final List<Item> items = new ArrayList<>();
    private final Map<String, Item> itemsByKey = new HashMap<>();

    public IniFile(){
    }

    /**
     * Copies both collections but shares the Item objects themselves, whose fields are final.
     */
    public IniFile(IniFile iniFile){
        this.items.addAll(iniFile.items);
        this.itemsByKey.putAll(iniFile.itemsByKey);
    }

    public static IniFile fromFile(@NonNull File file) throws IOException {
        BufferedReader reader = null;
        Editor editor = new IniFile().edit();
        String section = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            while(line != null) {
                // Blank lines and lines starting with ';' are skipped, and keys and values are not
                // trimmed.
                if (!line.isEmpty() && !line.startsWith(";")){
                    if (line.startsWith("[") && line.length() > 1){
                        // The section is the text between the first '[' and the last ']', so
                        // "[main]" gives "main"; without a ']' it runs to the end of the line.
                        section = line.substring(
                                line.indexOf('[')+1,
                                line.lastIndexOf(']') > 0 ? line.lastIndexOf(']') : line.length()
                        );
                    } else if (line.contains("=")) {
                        // Splitting at the first '=' keeps any later ones in the value, so
                        // name=a=b gives key name and value a=b. Values are tried as boolean, then
                        // int, then string: count=5 is stored as an Integer, but a = 1 gives key
                        // "a " and the string " 1".
                        String[] keyVal = line.split("=", 2);
                        String key = keyVal[0];
                        String val = keyVal[1];

                        if (val.equals("true") || val.equals("false")) {
                            editor.putBoolean(key, val.equals("true"), section);
                        } else {
                            try {
                                editor.putInt(key, Integer.parseInt(val), section);
                            } catch (NumberFormatException e) {
                                editor.putString(key, val, section);
                            }
                        }
                    }
                }

                line = reader.readLine();
            }
        } finally {

            // The reader is closed even when a put throws IllegalArgumentException, for example
            // for a key such as a;b.
            if (reader != null) {
                reader.close();
            }
        }

        return editor.apply();
    }

    public Editor edit(){
        return new Editor(this);
    }

    static class Item<V> {

        private final String key;
        private final V value;
        private final String section;
        private final Class<?> type;

        public Item(String key, V value){
            this(key, value, null);
        }

        /**
         * A null value makes value.getClass() throw NullPointerException, so every stored entry
         * has a value and a recorded runtime type.
         */
        public Item(@NonNull String key, V value, String section) throws IllegalArgumentException{
            if (key.contains("=") || key.contains(";")){
                throw new IllegalArgumentException(
                        "Key cannot contain characters '=' or ';'."
                );
            }
            if (section != null && section.contains("]")) {
                throw new IllegalArgumentException(
                        "Section cannot contain character ']'."
                );
            }
            this.key = key;
            this.value = value;
            this.section = section;
            this.type = value.getClass();
        }

        public String getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public String getSection() {
            return section;
        }

        /**
         * Two items are equal when key, value and section match; the recorded type is not
         * compared, and hashCode uses the same three fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            if (!key.equals(item.key)) return false;
            if (!value.equals(item.value)) return false;
            return section != null ? section.equals(item.section) : item.section == null;
        }

        @Override
        public int hashCode() {
            int result = key.hashCode();
            result = 31 * result + value.hashCode();
            result = 31 * result + (section != null ? section.hashCode() : 0);
            return result;
        }

    }

    public static class Editor {

        private final IniFile iniFile;

    private Editor(IniFile iniFile)
    {
        // The editor works on its own copy, so the IniFile that edit() was called on is left
        // unchanged.
        this.iniFile = new IniFile(iniFile);
    }

    public Editor putBoolean(String key, boolean value, String section)
    {
        return put(key, value, section);
    }

    public Editor putInt(String key, int value, String section)
    {
        return put(key, value, section);
    }

    public Editor putLong(String key, long value, String section) {
        return put(key, value, section);
    }

    public Editor putFloat(String key, float value, String section)
    {
        return put(key, value, section);
    }

        public Editor putString(String key, String value, String section) {
            return put(key, value, section);
        }

        /**
         * Each put appends to the list even when the key already exists, while the map entry for
         * that key is replaced by the new item.
         */
        public Editor put(String key, Object value, String section) {
            Item<Object> item = new Item<>(key, value, section);
            iniFile.items.add(item);
            iniFile.itemsByKey.put(key, item);
            return this;
        }

        /**
         * The item is found by key alone in itemsByKey, and List.remove then takes out the first
         * list entry equal to it. Other entries with the same key stay in the list, and an unknown
         * key removes nothing.
         */
        public Editor remove(String key, String section){
            Item item = iniFile.itemsByKey.remove(key);
            iniFile.items.remove(item);
            return this;
        }

        /**
         * Returns the edited copy; repeated calls return the same object.
         */
        public IniFile apply(){
            return iniFile;
        }


    }
}
