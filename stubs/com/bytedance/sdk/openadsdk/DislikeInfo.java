/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the reasons offered for disliking an ad. */
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;
import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords;

    DislikeInfo(String codeId) {
        filterWords = Arrays.asList(new FilterWord("Not interested"), new FilterWord("Seen too often"),
                new FilterWord("Not about " + codeId));
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }
}
