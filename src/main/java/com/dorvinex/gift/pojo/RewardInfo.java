package com.dorvinex.gift.pojo;

import java.util.List;

/**
 * The gift server's answer to a rewards query: its status (200 ok, 202 the token must be renewed),
 * data (the session token after a 200) and the user's rewards.
 */
public class RewardInfo {
    MyBean myBean;
    List<Reward> rewardList;

    public MyBean getMyBean() {
        return myBean;
    }

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public static class MyBean {
        int status;
        String data;

        public int getStatus() {
            return status;
        }

        public String getData() {
            return data;
        }
    }
}
