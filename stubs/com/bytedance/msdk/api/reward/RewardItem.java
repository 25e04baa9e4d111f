/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): the reward a watched video earned. */
package com.bytedance.msdk.api.reward;

public class RewardItem {
    RewardItem() {
    }
}
