/*
 * Checks two backend round trips made through the activity. A server time request has its answer
 * reach the game as a plain millisecond string. Token claims have a claimed answer credit the
 * wallet and inventory, while a failed answer credits nothing and reports only the reward type and
 * error.
 */
package com.ixdanix.spilsdk.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdanix.spilsdk.SpilTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Server time and reward tokens against the asset's game data (coins 1, sword 100). */
@RunWith(RobolectricTestRunner.class)
public class RewardTest extends SpilTestSupport {

    @Test
    public void serverTime() throws Exception {
        launch(q("{'requestServerTime':[{'name':'serverTime','action':'request','data':{'serverTime':1700000000000}}]}"));
        activity.requestServerTime();
        await("ServerTimeRequestSuccess");
        assertEquals(List.of("1700000000000"), messages("ServerTimeRequestSuccess"));
    }

    @Test
    public void claimedTokenIsCreditedFailedIsNot() throws Exception {
        launch(q("{'claimToken':[{'name':'token','action':'claimed','data':{'rewards':[{'type':'CURRENCY',"
                + "'id':1,'amount':25},{'type':'ITEM','id':100,'amount':2}]}},"
                + "{'name':'token','action':'failed','data':{'error':'used','rewards':[{'type':'CURRENCY','id':1,'amount':25}]}}]}"));
        // The first claim gets the first queued answer, the claimed one.
        activity.claimToken("abc", "daily");
        await("RewardTokenClaimed");
        // Claiming the same token again gets the second queued answer, the failed one.
        activity.claimToken("abc", "daily");
        await("RewardTokenClaimFailed");

        assertTrue(backend.getReceived().stream().anyMatch(e -> e[1].contains(q("{'token':'abc','rewardType':'daily'}"))));
        assertTrue(messages("RewardTokenClaimed").get(0).endsWith(q("'rewardType':'daily'}")));
        assertEquals(q("{'rewardType':'daily','error':'used'}"), messages("RewardTokenClaimFailed").get(0));
        // Currency 1 ends at 25 and not 50, although the failed answer also lists 25 of it,
        // because only the claimed answer is credited; item 100 gets its amount of 2.
        assertEquals(q("{'currencies':[{'id':1,'balance':25},{'id':2,'balance':10}]}{'items':[{'id':100,'amount':2}]}"),
                activity.getWallet() + activity.getInventory());
    }
}
