/*
 * Splits text into at most a given number of lines (levels) along word boundaries. splitText
 * tokenizes the text into Word records with character offsets. It then walks cut points spaced
 * length/levels apart, rounded up, and joins each word that a cut point splits mostly on its left
 * into the word before it. If more words than levels remain, readjustWords joins neighbours while
 * a pair fits a per-level character budget, forcing the last pair together otherwise. The budget
 * lives in the static maxCharsPerLayer, which splitText sets and readjustWords reads.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StringSplitter {
    /**
     * Characters allowed per level: 50 divided by the level count with integer division, e.g. 25
     * for 2 levels or 16 for 3. It is static, so the last splitText call sets it for every caller.
     */
    private static int maxCharsPerLayer = 0;

    /**
     * Rounds input up to the next multiple of step, e.g. roundUp(23, 10) is 30 and
     * roundUp(20, 10) stays 20. A zero step throws ArithmeticException.
     */
    public static int roundUp(int input, int step){
        int quotient = input/step;
        int remainder = (input % step);

        int nextRoundUp = (quotient + ((remainder > 0)? 1 : 0)) * step;

        if (input > nextRoundUp) nextRoundUp += step;
        return nextRoundUp;
    }

    /**
     * Counts from start to end inclusive, so a joined word's length includes the spaces between
     * its parts; "hello big" spanning 0..8 has length 9.
     */
    private static int wordLength(Word word){
        return (word.end - word.start)+1;
    }

    /**
     * readjustWords runs only when more words than levels remain; removing nulls afterwards drops
     * any slots left empty.
     */
    private static void mergeWords(List<Word> words, int levelCount){
        int count = words.size();
        Log.v("StringUtils"," processWord" + " words Size = " + count +
                " layers = " + levelCount);

        if ((count > levelCount)){
            readjustWords(words, levelCount);
        }
        words.removeAll(Collections.singleton(null));
    }

    // Joins a word that the pointer cuts mostly on its left side with the word before it.
    private static void mergeAtPointer(List<Word> words, int pointer ,int levelCount){

        int count = words.size();

        Log.v("StringUtils"," count = " + count  + " pointer = " + pointer);
        boolean canContinue = true;
        for(int i = 0; (i < count) && canContinue; i++) {
            Log.v("StringUtils","  i = " + i);
            Word currentWord = words.get(i);
            if (currentWord != null){
                Log.v("StringUtils"," word text = " + currentWord.text + " word.end = "+ currentWord.end +
                        " word.start =" + currentWord.start);
                // The pointer lies at or before this word's end and farther from its start than
                // from its end. With "hello big world" and pointer 8, "big" (6..8) gives 2 > 0 and
                // joins "hello", while "world" (10..14) gives -2 > 6, which is false.
                if ((pointer <= currentWord.end) &&
                        (((pointer - currentWord.start) > (currentWord.end - pointer )))){

                    // If an earlier join emptied the previous slot, the word only moves left into
                    // it instead of being joined; the word at index 0 is never moved or joined.
                    if ((i > 0) && (words.get(i-1) == null)){
                        words.set(i-1, currentWord);
                        words.set(i, null);

                    } else if ( i > 0) {
                        words.get(i-1).text += " " + words.get(i).text;
                        words.get(i-1).end = words.get(i).end;
                        words.set(i, null);
                    }
                }
            }
        }
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String[] splitText(String text, int numberOfLevels){

        Log.v("StringUtils", " splitText text = " + text +
                " numberOfLevels = " + numberOfLevels);

        // A level count of 0 throws ArithmeticException here.
        maxCharsPerLayer = 50 / numberOfLevels;

        List<Word> words = null;

        int length = text.length();
        int nextRoundUp;

        Log.v("StringUtils"," splitText length = " + length);

        if ( length < numberOfLevels){
            String[] singleLevel = new String[1];
            singleLevel[0] = text;
        }

        // divisor is length over levels rounded up: 15 characters over 2 levels gives roundUp(15,
        // 2) = 16, so cut points fall every 8 characters.
        if ( length % numberOfLevels == 0){
            nextRoundUp = length / numberOfLevels;
        }
        else{

            nextRoundUp = roundUp(length, numberOfLevels) / numberOfLevels;

            Log.v("StringUtils"," splitText nextRoundUp divisor = " + nextRoundUp);
        }

        int divisor = nextRoundUp;

        Log.v("StringUtils"," splitText divisor = " + divisor);

        words = tokenizeWords(text, length);

        Iterator<Word> iterator = words.iterator();
        Word w;
        while(iterator.hasNext()){
            w = iterator.next();
            Log.v("StringUtils"," word = " + w.text);
        }


        int words_size = words.size();

        Log.v("StringUtils"," splitText " +
                "words = " + words_size  +
                " counter = " +divisor + " length = " + length);

        // With one word or none there is nothing to join, and the tokens are returned as they are.
        if ((words != null) && (words.size() > 1)){
            int counter = divisor;
            // Cut points run at divisor, 2*divisor and so on while below length; for 15 characters
            // and divisor 8 only pointer 8 is tried, giving "hello big" and "world".
            while(counter < length){
                mergeAtPointer(words, counter, numberOfLevels);
                counter += divisor;

                Log.v("StringUtils"," splitText " +
                        "words counter = " + counter);

            }
            // Joins leave null slots, which must go before mergeWords counts the words.
            words.removeAll(Collections.singleton(null));
            mergeWords(words, numberOfLevels);
        }
        String[] returnValue = new String[words.size()];
        int word_size = words.size();

        for (int i = 0; i < word_size; i++){
            returnValue[i] = words.get(i).text;
            Log.v("StringUtils"," splitText returnValue[i] = " + returnValue[i]);
        }

        Log.v("StringUtils"," splitText returnValue = " + returnValue);

        return returnValue;
    }

    /**
     * A token with inclusive start and end offsets into the original text; after joins, text holds
     * the parts separated by single spaces and start..end covers the whole span.
     */
    static class Word{
        int start, end;
        String text;
        Word copy(){
            Word w = new Word();
            w.end = end;
            w.start = start;
            w.text = text;
            return w;
        }
        void reset(){
            start = 0;
            end = 0;
            text = null;
        }
        @Override
        public String toString() {
            return "Word{" +
                    "start=" + start +
                    ", end=" + end +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Cuts at whitespace: "hello big world" yields hello (0..4), big (6..8) and world (10..14). A
     * word ends at the last character or at the next whitespace, where end becomes the previous
     * index and the next start is set one past the whitespace.
     */
    private static List<Word> tokenizeWords(String text, int length){
        List<Word> words = new ArrayList<Word>();
        StringBuffer buffer = new StringBuffer();
        Word tempWord = null;

        for (int i = 0; i < length; i++){

            char ch = text.charAt(i);

            if (!Character.isWhitespace(ch)){

                // A Word is created at the first non-whitespace character; later words reuse
                // that instance through reset.
                if ( tempWord == null ){
                    tempWord = new Word();
                    tempWord.start = i;
                }

                buffer.append(ch);

                // last character closes the current word
                if ((i == length - 1) && (tempWord != null)){
                    tempWord.end = i;
                    tempWord.text = buffer.toString();
                    // A copy is stored because tempWord is reset and reused for the next word.
                    words.add(tempWord.copy());
                    tempWord.reset();
                }
            } else {

                // whitespace character

                if(tempWord != null){
                    tempWord.end = i == 1? i : i - 1;
                    tempWord.text = buffer.toString();
                    words.add(tempWord.copy());
                    tempWord.reset();
                    tempWord.start = i + 1;
                }
                buffer.delete(0, buffer.length());
            }
        }
        return words;
    }

    /**
     * Joins a pair when both lengths plus the index fit maxCharsPerLayer, then removes the null
     * and recurses to start again from the front. With "a b c d" and 2 levels (budget 25), a+b
     * gives 1+1+1 = 3 and forms "a b", then "a b c" (3+1+1 = 5) and "a b c d" (5+1+1 = 7), leaving
     * one level.
     */
    private static void readjustWords(List<Word> words ,int max_levels){

        Log.v("StringUtils",
                " readjustWords " +
                        " word_count = " + words.size());

        for (int i = 1; i < words.size(); i++ ) {

            // word one
            Word word_one = words.get(i-1);
            Log.v("StringUtils",
                    " readjustWords " +
                            " previous_word = " + word_one);

            Log.v("StringUtils", " readjustWords " +
                    " i = " + i + " word_count= " + words.size());

            // word two
            Word word_two    = words.get(i);
            Log.v("StringUtils",
                    " readjustWords " +
                            " current_word = " + word_two);

            if (word_one != null){

                int current_word_length = wordLength(word_two);
                Log.v("StringUtils",
                        " readjustWords  " +
                                "current_word_length = "
                                + current_word_length);

                int previous_word_length = wordLength(words.get(i-1));
                Log.v("StringUtils", " " +
                        "readjustWords " +
                        " previous_word_length = " + previous_word_length);

                Log.v("StringUtils", " readjustWords " +
                        " max_characters_per_layer = " + maxCharsPerLayer);

                Log.v("StringUtils", " readjustWords " +
                        " total word length = " + (previous_word_length + current_word_length + i) );

                // Adding i makes the budget tighter further along the list; isFinalLayer forces a
                // merge of the last pair while more words than levels remain.
                if (((previous_word_length + current_word_length + i ) <= maxCharsPerLayer)
                        || isFinalLayer(words, i, max_levels)){

                    words.get(i-1).text += " " + words.get(i).text;
                    words.get(i-1).end   = words.get(i).end;
                    words.set(i, null);
                    words.removeAll(Collections.singleton(null));
                    Log.v("StringUtils", " readjustedWords " +
                            " words.get(i - 1) = " + words.get(i - 1));
                    if (i < words.size()){
                        readjustWords(words, max_levels);
                    }
                }
            }
            else{
                // A null first slot is filled by moving the second word back into it.
                words.set(i-1, word_two);
            }
        }

        // Each pass that ends with too many words has merged at least the last pair, so this
        // recursion ends.
        if ( words.size() > max_levels){
            readjustWords(words,max_levels);
        }

    }

    /**
     * True only when current_position is the last index and at least max_levels, i.e. the list
     * holds more than max_levels words.
     */
    private static boolean isFinalLayer(List<Word> words, int current_position, int max_levels){
        int current_position_next = current_position + 1;
        return ((words.size() == current_position_next) && (current_position >=  max_levels));
    }

}
