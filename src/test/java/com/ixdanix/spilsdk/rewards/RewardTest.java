package com.ixdanix.spilsdk.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixdanix.spilsdk.playerdata.PlayerDataTest.q;

import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;
import com.ixdanix.spilsdk.playerdata.PlayerDataTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Server time and reward tokens against the asset's game data (coins 1, sword 100). */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private BackendStandIn backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    @Test
    public void serverTime() throws Exception {
        backend = BackendStandIn.startWithJson(q("{'requestServerTime':[{'name':'serverTime','action':'request','data':{'serverTime':1700000000000}}]}"));
        PlayerDataTest.launch(backend).requestServerTime();
        PlayerDataTest.waitUntil(() -> !SpilTestSupport.messages("ServerTimeRequestSuccess").isEmpty());
        assertEquals(List.of("1700000000000"), SpilTestSupport.messages("ServerTimeRequestSuccess"));
    }

    @Test
    public void claimedTokenIsCreditedFailedIsNot() throws Exception {
        backend = BackendStandIn.startWithJson(q("{'claimToken':[{'name':'token','action':'claimed','data':{'rewards':[{'type':'CURRENCY',"
                + "'id':1,'amount':25},{'type':'ITEM','id':100,'amount':2}]}},"
                + "{'name':'token','action':'failed','data':{'error':'used','rewards':[{'type':'CURRENCY','id':1,'amount':25}]}}]}"));
        SpilUnityActivity activity = PlayerDataTest.launch(backend);
        activity.claimToken("abc", "daily");
        PlayerDataTest.waitUntil(() -> !SpilTestSupport.messages("RewardTokenClaimed").isEmpty());
        activity.claimToken("abc", "daily");
        PlayerDataTest.waitUntil(() -> !SpilTestSupport.messages("RewardTokenClaimFailed").isEmpty());

        assertTrue(backend.getReceived().stream().anyMatch(e -> e[1].contains(q("{'token':'abc','rewardType':'daily'}"))));
        assertTrue(SpilTestSupport.messages("RewardTokenClaimed").get(0).endsWith(q("'rewardType':'daily'}")));
        assertEquals(q("{'rewardType':'daily','error':'used'}"), SpilTestSupport.messages("RewardTokenClaimFailed").get(0));
        assertEquals(q("{'currencies':[{'id':1,'balance':25},{'id':2,'balance':10}]}{'items':[{'id':100,'amount':2}]}"),
                activity.getWallet() + activity.getInventory());
    }
}
