/*
 * Server reply carrying a list of answer interactions besides BaseResponse's common fields.
 */
package com.midenix.pelrorel.one.detail;

import com.flyup.model.response.BaseResponse;

import java.util.List;

/**
 * Reply of "/v1/getInteraction.dx".
 */
public class OneInteractionResponse extends BaseResponse {
    public List<OneAnswerInteraction> answerInteraction;
}
