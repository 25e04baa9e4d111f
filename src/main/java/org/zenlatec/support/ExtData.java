package org.zenlatec.support;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * extData 通用json配置
 */

public class ExtData {

    @SerializedName("cpminfo_rules_switch")
    private Boolean cpminfoRulesSwitch;
    @SerializedName("organic_ratio")
    private Double organicRatio;
    @SerializedName("event_postback")
    private List<EventPostbackDTO> eventPostback;
    @SerializedName("level_rules")
    private List<LevelRulesDTO> levelRules;

    public Boolean getCpminfoRulesSwitch() {
        return cpminfoRulesSwitch;
    }

    public void setCpminfoRulesSwitch(Boolean cpminfoRulesSwitch) {
        this.cpminfoRulesSwitch = cpminfoRulesSwitch;
    }

    public Double getOrganicRatio() {
        return organicRatio;
    }

    public void setOrganicRatio(Double organicRatio) {
        this.organicRatio = organicRatio;
    }

    public List<EventPostbackDTO> getEventPostback() {
        return eventPostback;
    }

    public void setEventPostback(List<EventPostbackDTO> eventPostback) {
        this.eventPostback = eventPostback;
    }

    public List<LevelRulesDTO> getLevelRules() {
        return levelRules;
    }

    public void setLevelRules(List<LevelRulesDTO> levelRules) {
        this.levelRules = levelRules;
    }

    public static class EventPostbackDTO {

        @SerializedName("event_id")
        private Integer eventId;
        @SerializedName("postback")
        private Double postback;

        public Integer getEventId() {
            return eventId;
        }

        public void setEventId(Integer eventId) {
            this.eventId = eventId;
        }

        public Double getPostback() {
            return postback;
        }

        public void setPostback(Double postback) {
            this.postback = postback;
        }
    }

    public static class LevelRulesDTO {

        @SerializedName("dirty_table_strategy")
        private Integer dirtyTableStrategy;
        @SerializedName("ecpm")
        private Integer ecpm;
        @SerializedName("express_strategy")
        private Integer expressStrategy;
        @SerializedName("floor_reward")
        private Integer floorReward;
        @SerializedName("get_money")
        private Double getMoney;
        @SerializedName("guest_strategy")
        private Integer guestStrategy;
        @SerializedName("id")
        private Integer id;
        @SerializedName("inters_strategy")
        private Integer intersStrategy;
        @SerializedName("moneybox")
        private Double moneybox;
        @SerializedName("pool")
        private Double pool;
        @SerializedName("random_reward_range")
        private List<Integer> randomRewardRange;
        @SerializedName("share_proportion")
        private Double shareProportion;
        @SerializedName("tag")
        private Integer tag;
        @SerializedName("user_value")
        private String userValue;
        @SerializedName("withdraw_limit")
        private Integer withdrawLimit;

        public Integer getDirtyTableStrategy() {
            return dirtyTableStrategy;
        }

        public void setDirtyTableStrategy(Integer dirtyTableStrategy) {
            this.dirtyTableStrategy = dirtyTableStrategy;
        }

        public Integer getEcpm() {
            return ecpm;
        }

        public void setEcpm(Integer ecpm) {
            this.ecpm = ecpm;
        }

        public Integer getExpressStrategy() {
            return expressStrategy;
        }

        public void setExpressStrategy(Integer expressStrategy) {
            this.expressStrategy = expressStrategy;
        }

        public Integer getFloorReward() {
            return floorReward;
        }

        public void setFloorReward(Integer floorReward) {
            this.floorReward = floorReward;
        }

        public Double getGetMoney() {
            return getMoney;
        }

        public void setGetMoney(Double getMoney) {
            this.getMoney = getMoney;
        }

        public Integer getGuestStrategy() {
            return guestStrategy;
        }

        public void setGuestStrategy(Integer guestStrategy) {
            this.guestStrategy = guestStrategy;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getIntersStrategy() {
            return intersStrategy;
        }

        public void setIntersStrategy(Integer intersStrategy) {
            this.intersStrategy = intersStrategy;
        }

        public Double getMoneybox() {
            return moneybox;
        }

        public void setMoneybox(Double moneybox) {
            this.moneybox = moneybox;
        }

        public Double getPool() {
            return pool;
        }

        public void setPool(Double pool) {
            this.pool = pool;
        }

        public List<Integer> getRandomRewardRange() {
            return randomRewardRange;
        }

        public void setRandomRewardRange(List<Integer> randomRewardRange) {
            this.randomRewardRange = randomRewardRange;
        }

        public Double getShareProportion() {
            return shareProportion;
        }

        public void setShareProportion(Double shareProportion) {
            this.shareProportion = shareProportion;
        }

        public Integer getTag() {
            return tag;
        }

        public void setTag(Integer tag) {
            this.tag = tag;
        }

        public String getUserValue() {
            return userValue;
        }

        public void setUserValue(String userValue) {
            this.userValue = userValue;
        }

        public Integer getWithdrawLimit() {
            return withdrawLimit;
        }

        public void setWithdrawLimit(Integer withdrawLimit) {
            this.withdrawLimit = withdrawLimit;
        }
    }
}
