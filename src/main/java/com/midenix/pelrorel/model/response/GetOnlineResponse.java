package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to which of the asked users are online (have an open IM connection).
 */
public class GetOnlineResponse extends BaseResponse {
    public List<String> onlineList;

    public List<String> getOnlineList() {
        return onlineList == null ? new ArrayList<String>() : onlineList;
    }
}
