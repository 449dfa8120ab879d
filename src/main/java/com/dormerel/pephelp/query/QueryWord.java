/*
 * Immutable pair of a word and its explanation. QueryActivity builds one from each result row, and
 * the two getters read the values back.
 */
package com.dormerel.pephelp.query;

/**
 * One entry of the word store: the word and its explanation.
 */
final class QueryWord {
    private final String english;
    private final String chinese;

    QueryWord(String english, String chinese) {
        this.english = english;
        this.chinese = chinese;
    }

    String getEnglish() {
        return english;
    }

    String getChinese() {
        return chinese;
    }
}
