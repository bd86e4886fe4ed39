package com.midenix.pelrorel.one.detail;

import java.util.List;

/**
 * One question with its answers.
 */
public class OneAnswerInteraction {
    public String name;
    public List<OneAnswer> answerList;
}
