/*
 * Callback through which the interaction presenter delivers loaded interactions.
 */
package com.midenix.pelrorel.one.detail;

import com.midenix.pelrorel.basemvp.IBaseView;

import java.util.List;

public interface OneDetailInteractView extends IBaseView {
    void setInteractions(List<OneAnswerInteraction> interactions);
}
