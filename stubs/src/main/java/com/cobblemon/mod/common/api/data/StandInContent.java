// Stand-in for Cobblemon's data loading: reads the stand-in's content file (cobblemon/standin-content.txt) into records.
package com.cobblemon.mod.common.api.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The content file's records, each the words of one line; the registries pick their own kinds. */
public final class StandInContent {
    private static final String PATH = "cobblemon/standin-content.txt";
    private static List<Line> lines;

    private StandInContent() {
    }

    /** One record: its kind (the first word), the other words, and where it is in the file. */
    public record Line(String kind, String[] words, int number) {
        /** The word at the index, or a clear error naming the line. */
        public String word(int index) {
            if (index >= words.length) {
                throw error("missing field " + (index + 1));
            }
            return words[index];
        }

        public IllegalStateException error(String message) {
            return new IllegalStateException(PATH + " line " + number + " (" + kind + " "
                    + String.join(" ", words) + "): " + message);
        }
    }

    /** The records of one kind, in file order. */
    public static synchronized List<Line> records(String kind) {
        if (lines == null) {
            lines = read();
        }
        return lines.stream().filter(line -> line.kind.equals(kind)).toList();
    }

    private static List<Line> read() {
        InputStream in = StandInContent.class.getClassLoader().getResourceAsStream(PATH);
        if (in == null) {
            throw new IllegalStateException("Cobblemon content file missing: " + PATH);
        }
        List<Line> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String text;
            int number = 0;
            while ((text = reader.readLine()) != null) {
                number++;
                int hash = text.indexOf('#');
                String content = (hash >= 0 ? text.substring(0, hash) : text).trim();
                if (content.isEmpty()) {
                    continue;
                }
                String[] words = content.split("\\s+");
                result.add(new Line(words[0], Arrays.copyOfRange(words, 1, words.length), number));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + PATH, e);
        }
        return result;
    }
}
