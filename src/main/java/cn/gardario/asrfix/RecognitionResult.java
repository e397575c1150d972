/*
 * Parses recognizer output whose last line holds a numeric score. filterByScore drops text that
 * scores below a threshold, and parseTaggedText strips sentence and word tags into a text plus a
 * score. parseAlternatives collects every line above the score line. A score line that is not a
 * number parses as -100, and single-line input leaves the score at -25.
 */
package cn.gardario.asrfix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognitionResult {
    public String text;
    public float score;
    public boolean stripTags;
    public List alternatives;

    public RecognitionResult() {
        this.alternatives = new ArrayList();
        this.stripTags = true;
    }

    /**
     * Example: "hello\n0.8" with minScore 0.5 returns "hello", and with 0.9 it returns "".
     * Single-line input comes back unchanged. Trailing empty lines are dropped by split.
     */
    public static String filterByScore(float minScore, String result) {
        String[] lines = result.split("\n");
        int length = lines.length;
        int lastIndex = length - 1;
        if (lastIndex > 0) {
            String line = lines[lastIndex];
            float realScore = RecognitionResult.parseScore(line);
            if (minScore > realScore) {
                result = "";
            } else {
                result = result.substring(0, result.lastIndexOf(line)).trim();
            }
        }
        return result;
    }

    /**
     * Any parse failure, including null input, yields -100.
     */
    public static float parseScore(String text) {
        float ret = -100.0F;
        try {
            ret = Float.parseFloat(text);
        }
        catch (Exception ignored) {
        }
        return ret;
    }

    public boolean parseTaggedText(String text) {
        this.text = "";

        if (text == null || text.length() == 0) {
            return false;
        }

        Pattern patternStartEnd;
        Pattern patternTag;
        Matcher m;

        patternStartEnd = Pattern.compile("<s>|</s>");
        patternTag = Pattern.compile("<[\\w]*>");

        // Example: "<s>hi</s>\n0.7" becomes "hi\n0.7", which gives text "hi" and score 0.7. Word
        // tags become line breaks before the slashes and leftover tags are removed.
        text = patternStartEnd.matcher(text).replaceAll("");
        m = patternTag.matcher(text);
        text = m.replaceAll("\n");

        // remove '/' tag
        text = text.replaceAll("/", "");
        // replace double line to single
        text = text.replaceAll("\n\n", "\n");

        // remove remaining tags, then split lines
        text = Pattern.compile("<[\\w]*>").matcher(text).replaceAll("");
        String[] lines = text.split("\n");

        // -25 is the default when there is no separate score line, in which case the method
        // returns false.
        this.score = -25.0F;

        int length = lines.length;
        int lastLine = length - 1;
        if (lastLine > 0) {
            String line = lines[lastLine];
            this.score = RecognitionResult.parseScore(line);
            // With exactly two lines, the text is the first line. Otherwise the first line and the
            // line just above the score are joined.
            if (length == 2) {
                this.text = lines[0];
            }
            else {
                this.text = lines[0] + lines[(lastLine - 1)];
            }
        }
        else {
            return false;
        }

        return true;
    }

    /**
     * With stripTags off, raw lines are taken as they are. With it on, tags are removed without
     * inserting line breaks. Example: "a\nb\n0.5" gives alternatives [a, b], score 0.5 and returns
     * true.
     */
    public boolean parseAlternatives(String result) {
        boolean r_value = false;
        // Cleared even for empty input, so a failed parse leaves no alternatives from the previous
        // call.
        this.alternatives.clear();
        if (result == null || result.length() == 0) {
            return r_value;
        }

        Pattern patternStartEnd;
        Pattern patternTag;
        Matcher m;
        int i;

        if (!this.stripTags) {
            String[] lines = result.split("\n");
            this.score = -25.0F;

            int length = lines.length;
            int lastLine = length - 1;
            if (lastLine > 0) {
                String line = lines[lastLine];
                this.score = RecognitionResult.parseScore(line);

                i = 0;
                while (i < lastLine) {
                    this.alternatives.add(lines[i]);
                    i++;
                }
                r_value = true;
            }
        }
        else {
            patternStartEnd = Pattern.compile("<s>|</s>");
            patternTag = Pattern.compile("<[\\w]*>");
            m = patternStartEnd.matcher(result);
            result = m.replaceAll("");

            m = patternTag.matcher(result);
            result = m.replaceAll("");

            // remove '/' tag
            result = result.replaceAll("/", "");
            // remove remaining tags
            result = Pattern.compile("<[\\w]*>").matcher(result).replaceAll("");

            String[] lines = result.split("\n");
            this.score = -25.0F;

            int length = lines.length;
            int lastLine = length - 1;
            if (lastLine > 0) {
                String line = lines[lastLine];
                this.score = RecognitionResult.parseScore(line);

                i = 0;
                while (i < lastLine) {
                    this.alternatives.add(lines[i]);
                    i++;
                }
                r_value = true;
            }
            else {
                return r_value;
            }
        }

        return r_value;
    }

    @Override
    public String toString() {
        // Produces the "text\nscore" layout that filterByScore reads, or "" when there is no text.
        if (this.text != null && this.text.length() > 0) {
            return this.text + "\n" + this.score;
        }
        return "";
    }
}
