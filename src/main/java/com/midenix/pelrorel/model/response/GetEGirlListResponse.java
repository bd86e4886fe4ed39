/*
 * Carries the server's list of e-girl ids, kept non-null through the setter.
 */
package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's list of e-girl user ids.
 */
public class GetEGirlListResponse extends BaseResponse {
    private List<Integer> elist = new ArrayList<>();

    public List<Integer> getElist() {
        return elist;
    }

    public void setElist(List<Integer> elist) {
        // A null from the reply becomes an empty list, so loops need no check.
        this.elist = elist == null ? new ArrayList<Integer>() : elist;
    }
}
